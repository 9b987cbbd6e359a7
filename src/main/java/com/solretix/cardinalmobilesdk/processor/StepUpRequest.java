/*
 * Holds the fields of one challenge step-up and turns the user's response into a JSON request. The
 * constructor copies transaction and message data from ChallengeDetails, records the screen size,
 * and copies each option only when it is set. toJsonObject then nests those options under
 * BrowserPayload.StepUp, alongside fixed client data and the optional session and server JWT.
 * toString gives a readable dump of the stored challenge fields.
 */
package com.solretix.cardinalmobilesdk.processor;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.solretix.shared.cs.messages.ChallengeDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class StepUpRequest {

    private String threeDSServerTransId;
    private String acsTransId;
    private String challengeCancel;
    private String challengeDataEntry;
    private String challengeHtmlDataEntry;
    private String challengeWindowSize;
    private String messageExtension;
    private String messageType;
    private String messageVersion;
    private String notificationUrl;
    private boolean oobContinue;
    private String resendChallenge;
    private String sdkTransId;
    private String sdkCounterStoA;
    /**
     * Transaction ID taken from the challenge details; toJsonObject sends threeDSServerTransId
     * instead.
     */
    public String stepUpTransId;
    /**
     * Must be non-null, since toJsonObject calls isEmpty on it; an empty value leaves the
     * ConsumerSessionId key out.
     */
    public final String consumerSessionId;
    /**
     * Must be non-null for the same reason; an empty value leaves the ServerJWT key out.
     */
    private final String serverJwt;


    /**
     * Null or empty option strings are skipped, so those fields stay null. oobContinue is only set
     * when true, which matches its false default.
     */
    public StepUpRequest(ChallengeDetails requestDetails, StepUpOptions options, String serverJwt, String consumerSessionId,
                         String threeDSServerTransId) {

        this.threeDSServerTransId = threeDSServerTransId;
        acsTransId = requestDetails.getAcsTransID();
        this.serverJwt = serverJwt;
        stepUpTransId = requestDetails.getTransactionId();
        this.consumerSessionId = consumerSessionId;
        calculateWindowSize();
        setMessageExtension(requestDetails.getMessageExtension());
        setMessageVersion(requestDetails.getMessageVersion());
        setMessageType(requestDetails.getMessageType());
        if (options.challengeCancel != null && !options.challengeCancel.equals(""))
            setChallengeCancel(options.challengeCancel);
        if (options.challengeDataEntry != null && !options.challengeDataEntry.equals(""))
            setChallengeDataEntry(options.challengeDataEntry);
        if (options.challengeHtmlDataEntry != null && !options.challengeHtmlDataEntry.equals(""))
            setChallengeHtmlDataEntry(options.challengeHtmlDataEntry);
        if (options.oobContinue)
            setOobContinue(options.oobContinue);
        if (options.resendChallenge != null && !options.resendChallenge.equals(""))
            setResendChallenge(options.resendChallenge);

    }

    /**
     * Builds a request shaped as BrowserPayload with PaymentType cca and a StepUp object, plus
     * Client with Agent SDK and Version 1.0, adding ConsumerSessionId and ServerJWT only when they
     * are non-empty.
     */
    public JSONObject toJsonObject() throws JSONException {

        JSONObject requestJSON = new JSONObject();
        JSONObject stepUpPayload = new JSONObject();
        JSONObject browserPayloadJSON = new JSONObject();
        JSONObject clientJSON = new JSONObject();


        // JSONObject.put with a null value stores no key, so unset options are absent from the
        // request rather than sent as null.
        stepUpPayload.put("ChallengeCancel", challengeCancel);
        stepUpPayload.put("ChallengeDataEntry", challengeDataEntry);
        stepUpPayload.put("ChallengeHTMLDataEntry", challengeHtmlDataEntry);
        stepUpPayload.put("OobContinue", oobContinue);
        stepUpPayload.put("ResendChallenge", resendChallenge);
        // The step-up TransactionId is the 3DS server transaction ID, not stepUpTransId.
        stepUpPayload.put("TransactionId", threeDSServerTransId);


        browserPayloadJSON.put("PaymentType", "cca");
        browserPayloadJSON.put("StepUp", stepUpPayload);

        clientJSON.put("Agent", "SDK");
        clientJSON.put("Version", "1.0");

        requestJSON.put("BrowserPayload", browserPayloadJSON);
        requestJSON.put("Client", clientJSON);

        if (!consumerSessionId.isEmpty())
            requestJSON.put("ConsumerSessionId", consumerSessionId);
        if (!serverJwt.isEmpty())
            requestJSON.put("ServerJWT", serverJwt);

        return requestJSON;
    }

    public void setChallengeCancel(String challengeCancel) {
        this.challengeCancel = challengeCancel;
    }

    public void setOobContinue(boolean oobContinue) {
        this.oobContinue = oobContinue;
    }

    public String getChallengeCancel() {
        return challengeCancel;
    }

    public void setChallengeDataEntry(String challengeDataEntry) {
        this.challengeDataEntry = challengeDataEntry;
    }


    /**
     * Uses the system display metrics in width*height form; for example, a 1080 by 2340 screen
     * gives 1080*2340. The constructor calls it once.
     */
    public void calculateWindowSize() {

        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        this.challengeWindowSize = displaymetrics.widthPixels + "*" + displaymetrics.heightPixels;

    }

    public void setChallengeHtmlDataEntry(String challengeHtmlDataEntry) {
        this.challengeHtmlDataEntry = challengeHtmlDataEntry;
    }

    public void setMessageExtension(String messageExtension) {
        this.messageExtension = messageExtension;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setResendChallenge(String resendChallenge) {
        this.resendChallenge = resendChallenge;
    }

    /**
     * The server JWT, consumer session and stepUpTransId are left out of this dump.
     */
    @Override
    @NonNull
    public String toString() {
        return "StepUpRequest{" +
                "threeDSServerTransID='" + threeDSServerTransId + '\'' +
                ", acsTransID='" + acsTransId + '\'' +
                ", challengeCancel='" + challengeCancel + '\'' +
                ", challengeDataEntry='" + challengeDataEntry + '\'' +
                ", challengeHTMLDataEntry='" + challengeHtmlDataEntry + '\'' +
                ", challengeWindowSize='" + challengeWindowSize + '\'' +
                ", messageExtension=" + messageExtension +
                ", messageType='" + messageType + '\'' +
                ", messageVersion='" + messageVersion + '\'' +
                ", notificationURL='" + notificationUrl + '\'' +
                ", oobContinue='" + oobContinue + '\'' +
                ", resendChallenge='" + resendChallenge + '\'' +
                ", sdkTransID='" + sdkTransId + '\'' +
                ", sdkCounterStoA'" + sdkCounterStoA + '\'' +
                '}';
    }
}
