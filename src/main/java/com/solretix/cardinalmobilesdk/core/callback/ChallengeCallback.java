package com.solretix.cardinalmobilesdk.core.callback;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.shared.cs.messages.ChallengeDetails;

/**
 * Receives the server's reply to a step-up: a final result or error, or the next challenge.
 */
public interface ChallengeCallback {

    /**
     * Ends the step-up: ChallengeActivity closes when this arrives.
     */
    void onValidateResponse(ValidateResponse validateResponse, String serverJwt);

    void onChallenge(ChallengeDetails challengeDetails);
}
