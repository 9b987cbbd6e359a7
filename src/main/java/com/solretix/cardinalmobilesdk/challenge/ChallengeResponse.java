package com.solretix.cardinalmobilesdk.challenge;

import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.shared.cs.messages.ChallengeDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply to a step-up. It carries an error (ErrorNumber other than 0), the next
 * challenge (Payload, a challenge response), or the final result (ActionCode, Validated and the
 * ResponseJWT that the merchant's server checks).
 */
class ChallengeResponse {

    int errorCode;
    String errorMessage;
    ChallengeDetails challengeDetails;
    boolean forwardResponse;
    ValidateResponse validateResponse;
    String validateMessage;

    ChallengeResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // optInt gives 0 and optString "" when a key is missing, so an absent ErrorNumber means no
        // error.
        errorCode = json.optInt("ErrorNumber");
        errorMessage = json.optString("ErrorDescription");
        JSONObject payload = json.optJSONObject("Payload");
        if (payload != null) {
            challengeDetails = new ChallengeDetails(payload.toString());
        }
        // Only the presence of ActionCode marks a final result. Payload is read separately, so
        // both fields can be set.
        forwardResponse = json.has("ActionCode");
        if (forwardResponse) {
            CardinalActionCode actionCode;
            try {
                actionCode = CardinalActionCode.valueOf(json.getString("ActionCode"));
            } catch (IllegalArgumentException e) {
                // An ActionCode that CardinalActionCode does not name fails the whole parse as a
                // JSONException, like any other malformed reply.
                throw new JSONException("Unknown ActionCode " + json.getString("ActionCode"));
            }
            // A missing Validated reads as false.
            validateResponse = new ValidateResponse(json.optBoolean("Validated"), actionCode, errorCode, errorMessage);
            validateMessage = json.optString("ResponseJWT");
        }
    }
}
