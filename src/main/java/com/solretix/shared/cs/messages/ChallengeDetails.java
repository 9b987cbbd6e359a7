package com.solretix.shared.cs.messages;

import com.solretix.emvco.validation.ChallengeValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One challenge response (CRes) as JSON with the EMVCo field names, plus the TransactionId of the
 * step-up it belongs to. Absent fields read as "". validation holds the result of
 * ChallengeValidator for these details.
 */
public class ChallengeDetails {

    private final JSONObject json;
    /**
     * Filled once in the constructor; getChallengeSelectInfo returns this list itself.
     */
    private final List<JSONObject> challengeSelectInfo = new ArrayList<>();
    public final ValidationResult validation;

    /**
     * @throws JSONException when json is not a JSON object
     */
    public ChallengeDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
        JSONArray options = this.json.optJSONArray("challengeSelectInfo");
        // A missing or non-array challengeSelectInfo leaves the list empty. An element that is not
        // an object makes getJSONObject throw JSONException.
        for (int i = 0; options != null && i < options.length(); i++) {
            challengeSelectInfo.add(options.getJSONObject(i));
        }
        // Runs last, after json and challengeSelectInfo are set, because the validator receives
        // this object.
        validation = ChallengeValidator.validate(this);
    }

    public String getTransactionId() {
        return json.optString("TransactionId");
    }

    public String getTransId() {
        return getTransactionId();
    }

    public String getThreeDSServerTransID() {
        return json.optString("threeDSServerTransID");
    }

    /**
     * Each Id-spelled getter reads the same key as its ID-spelled twin.
     */
    public String getThreeDSServerTransId() {
        return getThreeDSServerTransID();
    }

    public String getAcsTransID() {
        return json.optString("acsTransID");
    }

    public String getAcsTransId() {
        return getAcsTransID();
    }

    public String getSdkTransID() {
        return json.optString("sdkTransID");
    }

    public String getSdkTransId() {
        return getSdkTransID();
    }

    public String getAcsCounterAtoS() {
        // Returned as the string received; it is not parsed as a number here.
        return json.optString("acsCounterAtoS");
    }

    public String getChallengeCompletionInd() {
        return json.optString("challengeCompletionInd");
    }

    public String getTransStatus() {
        return json.optString("transStatus");
    }

    public String getAcsUiType() {
        // ChallengeActivity compares this with "01" to "05". An absent type gives "", which
        // matches none of them.
        return json.optString("acsUiType");
    }

    public String getMessageType() {
        return json.optString("messageType");
    }

    public String getMessageVersion() {
        return json.optString("messageVersion");
    }

    public String getMessageExtension() {
        return json.optString("messageExtension");
    }

    public String getChallengeInfoText() {
        return json.optString("challengeInfoText");
    }

    public String getSubmitAuthenticationLabel() {
        return json.optString("submitAuthenticationLabel");
    }

    public String getOobContinueLabel() {
        return json.optString("oobContinueLabel");
    }

    public String getAcsHtml() {
        // The JSON key is "acsHTML" in upper case; a key spelled like the getter would read as "".
        return json.optString("acsHTML");
    }

    /**
     * The options of a select challenge, each an object holding one key and its label.
     */
    public List<JSONObject> getChallengeSelectInfo() {
        return challengeSelectInfo;
    }
}
