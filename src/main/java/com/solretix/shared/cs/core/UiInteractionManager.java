package com.solretix.shared.cs.core;

import android.content.Context;

import com.solretix.cardinalmobilesdk.challenge.ChallengeTask;
import com.solretix.cardinalmobilesdk.core.callback.ChallengeCallback;
import com.solretix.cardinalmobilesdk.internal.listeners.ProcessorListener;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.processor.DeviceFingerprintResult;
import com.solretix.cardinalmobilesdk.processor.StepUpOptions;
import com.solretix.cardinalmobilesdk.processor.StepUpRequest;
import com.solretix.shared.cs.lasso.SdkVariant;
import com.solretix.shared.cs.messages.ChallengeDetails;
import com.solretix.shared.userinterfaces.UiCustomization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the challenge in progress: what the challenge screen shows and what it
 * needs to send the cardholder's answers and hand the result back to the processor.
 */
public class UiInteractionManager {

    private static UiInteractionManager instance;

    private ProcessorListener listener;
    private String jwt;
    private String consumerSessionId;
    private String baseUrl;
    /**
     * volatile because the challenge may be replaced from the task's callback on another thread
     * while the screen reads it. ChallengeActivity's runOnUiThread calls assume this.
     */
    private volatile ChallengeDetails challengeDetails;

    public static synchronized UiInteractionManager getInstance() {
        if (instance == null) {
            instance = new UiInteractionManager();
        }
        return instance;
    }

    /**
     * @throws JSONException when configJson is not JSON
     */
    public void initialize(SdkVariant sdkVariant, UiCustomization uiCustomization, Context context,
                           ProcessorListener listener, DeviceFingerprintResult deviceFingerprintResult,
                           String jwt, ChallengeDetails challengeDetails, String transactionId,
                           String configJson) throws JSONException {
        this.listener = listener;
        this.jwt = jwt;
        // Without a fingerprint result, the step-up is sent with an empty consumer session id.
        this.consumerSessionId = deviceFingerprintResult == null ? "" : deviceFingerprintResult.getConsumerSessionId();
        this.challengeDetails = challengeDetails;
        // A missing BaseUrl key gives "" rather than null. If configJson fails to parse, the
        // fields above are already replaced and baseUrl keeps its earlier value.
        this.baseUrl = new JSONObject(configJson).optString("BaseUrl");
    }

    public ChallengeDetails getChallengeDetails() {
        return challengeDetails;
    }

    /**
     * Sends the cardholder's answer to the current challenge. A next challenge replaces the
     * current one before the screen hears of it; a final result or error goes to the processor
     * before the screen.
     */
    public void submit(StepUpOptions options, final ChallengeCallback screen) {
        // initialize must come first: with no challenge set, reading its ids throws
        // NullPointerException.
        StepUpRequest request = new StepUpRequest(challengeDetails, options, jwt, consumerSessionId,
                challengeDetails.getThreeDSServerTransId());
        new ChallengeTask(request, new ChallengeCallback() {
            @Override
            public void onValidateResponse(ValidateResponse validateResponse, String serverJwt) {
                // The processor hears the result first, so it is updated before ChallengeActivity
                // closes.
                listener.onValidated(validateResponse, serverJwt);
                screen.onValidateResponse(validateResponse, serverJwt);
            }

            @Override
            public void onChallenge(ChallengeDetails next) {
                // Replaced before the screen is told, so an answer sent from the new screen refers
                // to the new challenge.
                challengeDetails = next;
                screen.onChallenge(next);
            }
        }, baseUrl).execute();
    }
}
