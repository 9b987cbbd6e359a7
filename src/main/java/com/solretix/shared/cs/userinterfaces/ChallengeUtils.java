package com.solretix.shared.cs.userinterfaces;

import android.app.Activity;
import android.content.Intent;

import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.userinterfaces.UiCustomization;

/**
 * Opens the challenge screen.
 */
public class ChallengeUtils {

    /**
     * The screen reads the challenge from UiInteractionManager, which the processor initializes
     * with the same details before calling this.
     */
    protected static void showChallenge(Activity activity, ChallengeDetails challengeDetails, UiCustomization uiCustomization) {
        // No extras go into the Intent. UiInteractionManager must be initialized first, or the
        // screen has no challenge to show.
        activity.startActivity(new Intent(activity, ChallengeActivity.class));
    }
}
