/*
 * Decides whether a decoded challenge payload opens the challenge screen or ends in an error
 * callback. The transaction status is checked before the challenge completion indicator. A final
 * status of Y or N gives error 10611. An open challenge is shown through the inherited
 * showChallenge. Any other combination gives error 10612 with the status appended. Errors are
 * always logged, and they reach the receiver as failed ERROR responses only when a receiver was
 * given.
 */
package com.solretix.cardinalmobilesdk.processor;

import android.app.Activity;

import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;
import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.cs.userinterfaces.ChallengeUtils;
import com.solretix.shared.cs.utils.Logger;
import com.solretix.shared.userinterfaces.UiCustomization;

class CardinalChallengeHelper extends ChallengeUtils {

    private static final String TAG = "CardinalChallengeHelper";
    private static Logger logger = Logger.getInstance();


    /**
     * The callback fires only when a receiver was passed, and then needs a non-null activity for
     * its application context. The JWT argument is an empty string.
     */
    private static void notifyValidationError(CardinalValidateReceiver validateReceiver, int number, String message, Activity activity) {
        logger.error(TAG, number + " - " + message);
        if (validateReceiver != null) {
            ValidateResponse response = new ValidateResponse(false,
                    CardinalActionCode.ERROR, number, message);
            validateReceiver.onValidated(activity.getApplicationContext(),
                    response, "");
        }
    }

    /**
     * Shows the challenge UI for a pending challenge, otherwise reports a payload error.
     *
     * @param challengeDetails decoded challenge payload
     * @param activity         activity that shows the challenge
     * @param uiCustomization  customization of the challenge UI
     * @param validateReceiver callback for payload errors
     */
    public static void handlePayload(ChallengeDetails challengeDetails, Activity activity, UiCustomization uiCustomization,
                                     CardinalValidateReceiver validateReceiver) {

        // Status Y or N is checked first, so such a payload never shows a challenge, even if its
        // completion indicator is N.
        if (challengeDetails.getTransStatus().equalsIgnoreCase("Y") || challengeDetails.getTransStatus().equalsIgnoreCase("N")) {
            notifyValidationError(validateReceiver, 10611, "Cardinal Continue Payload Error", activity);

        } else if (challengeDetails.getChallengeCompletionInd().equalsIgnoreCase("N")) {
            showChallenge(activity, challengeDetails, uiCustomization);

        } else {
            // For example, status C with completion indicator Y ends here as 10612, with the
            // message ending in C.
            notifyValidationError(validateReceiver, 10612, "Cardinal Continue Payload Error. " + challengeDetails.getTransStatus(), activity);
        }


    }
}
