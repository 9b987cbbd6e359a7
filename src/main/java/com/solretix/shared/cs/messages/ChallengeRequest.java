/*
 * Holds the fields of one challenge request and turns them into JSON for sending or into a
 * ChallengeMessage. The first constructor takes the transaction IDs and version from a
 * ChallengeDetails and copies only the user actions that are set, plus the out-of-band flag; the
 * second builds a bare request from IDs and a counter. toBaseJson writes the fields common to
 * every request, and toJson adds the window size, the notification URL and only the action fields
 * that suit the ACS UI type held in the details.
 */
package com.solretix.shared.cs.messages;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.solretix.cardinalmobilesdk.core.processor.ChallengeMessage;
import com.solretix.shared.cs.utils.Logger;
import com.solretix.shared.cs.utils.MessageConstants;

public class ChallengeRequest {
    /**
     * Used only as the log tag for the action messages below, not as the message type that is
     * sent.
     */
    private final String messageTypeCreq = "CREQ";
    private Logger logger;

    private String challengeCancel;
    private boolean oobContinue;
    private String threeDSServerTransId;
    private String challengeDataEntry;
    private String acsTransId;
    private String challengeHtmlDataEntry;
    private String challengeWindowSize;
    private List<JSONObject> messageExtension;
    private String messageType;
    private String messageVersion;
    private String notificationUrl;
    private String resendChallenge;
    private String sdkTransId;
    private String sdkCounterStoA;
    /**
     * Kept so that toJson can read the ACS UI type when choosing which entry field to send.
     */
    private ChallengeDetails config;

    public ChallengeRequest(ChallengeDetails challengeDetails, ChallengeUserAction userAction) {
        logger = Logger.getInstance();

        config = challengeDetails;
        threeDSServerTransId = challengeDetails.getThreeDSServerTransId();
        acsTransId = challengeDetails.getAcsTransId();
        sdkTransId = challengeDetails.getSdkTransId();

        // Every string action on userAction must be non-null, since equals is called on each one;
        // an empty string means the action was not taken and leaves the field null.
        if (!userAction.cancel.equals("")) {
            logger.logInfo(messageTypeCreq, "Cancel called");
            setChallengeCancel(userAction.cancel);
        }

        if (!userAction.dataEntry.equals("")) {
            logger.logInfo(messageTypeCreq, "Verify called");
            setChallengeDataEntry(userAction.dataEntry);
        }

        if (!userAction.htmlDataEntry.equals(""))
            setChallengeHtmlDataEntry(userAction.htmlDataEntry);

        // The message type comes from the shared constant here, whereas the other constructor sets
        // its own type and version.
        setMessageType(MessageConstants.CREQ_MESSAGE_TYPE);
        setMessageVersion(challengeDetails.getMessageVersion());

        // The flag is only ever raised here, never cleared, so it keeps its default false unless
        // the user continued.
        if (userAction.oobContinue)
            setOobContinue(true);

        if (!userAction.resend.equals("")) {
            logger.logInfo(messageTypeCreq, "Resend called");
            setResendChallenge(userAction.resend);
        }
    }

    public ChallengeRequest(String threeDSServerTransID, String acsTransID,
                            int sdkCounterStoA, String sdkTransID) {
        logger = Logger.getInstance();
        threeDSServerTransId = threeDSServerTransID;
        acsTransId = acsTransID;
        setMessageType("CReq");
        setMessageVersion("2.1.0");
        setSdkTransId(sdkTransID);
        setSdkCounterStoA(sdkCounterStoA);
    }

    /**
     * Copies only the five user-action fields; IDs, version and counter are not carried into the
     * message.
     */
    public ChallengeMessage toMessage() {
        ChallengeMessage challengeMessage = new ChallengeMessage();

        challengeMessage.setChallengeCancel(challengeCancel);
        challengeMessage.setChallengeDataEntry(challengeDataEntry);
        challengeMessage.setChallengeHtmlDataEntry(challengeHtmlDataEntry);
        challengeMessage.setOobContinue(oobContinue);
        challengeMessage.setResendChallenge(resendChallenge);

        return challengeMessage;
    }

    // Keeps the last three digits, left-padded with zeros
    public void setSdkCounterStoA(int sdkCounterStoA) {
        // Prefixing two zeros guarantees at least three characters before the last three are
        // taken: 7 becomes "007" and 12 becomes "012", while 1234 becomes "001234" and keeps only
        // "234".
        String tempSdkCounterStoA = "00" + String.valueOf(sdkCounterStoA);
        this.sdkCounterStoA = tempSdkCounterStoA.substring(tempSdkCounterStoA.length() - 3);
    }

    public void setChallengeCancel(String challengeCancel) {
        this.challengeCancel = challengeCancel;
    }

    public void setOobContinue(boolean oobContinue) {
        this.oobContinue = oobContinue;
    }

    public String getThreeDSServerTransId() {
        return threeDSServerTransId;
    }

    public void setChallengeDataEntry(String challengeDataEntry) {
        this.challengeDataEntry = challengeDataEntry;
    }

    public String getAcsTransId() {
        return acsTransId;
    }

    public void setChallengeHtmlDataEntry(String challengeHtmlDataEntry) {
        this.challengeHtmlDataEntry = challengeHtmlDataEntry;
    }

    public String getChallengeCancel() {
        return challengeCancel;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSdkTransId() {
        return sdkTransId;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    /**
     * With org.json, putting a null value removes the key, so any field still null is simply left
     * out of the JSON.
     */
    public JSONObject toBaseJson() throws JSONException {
        JSONObject cReq = new JSONObject();
        cReq.put("threeDSServerTransID", threeDSServerTransId);
        cReq.put("acsTransID", acsTransId);
        cReq.put("messageExtension", messageExtension);
        cReq.put("messageType", messageType);
        cReq.put("messageVersion", messageVersion);
        cReq.put("sdkTransID", sdkTransId);
        cReq.put("sdkCounterStoA", sdkCounterStoA);
        return cReq;
    }

    public void setResendChallenge(String resendChallenge) {
        this.resendChallenge = resendChallenge;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject cReq = toBaseJson();
        cReq.put("challengeWindowSize", challengeWindowSize);
        cReq.put("notificationURL", notificationUrl);

        // Cancel and resend are added only when non-empty, so an empty string is never sent for
        // either.
        if (challengeCancel != null && !challengeCancel.equalsIgnoreCase("")) {
            cReq.put("challengeCancel", challengeCancel);
        }
        if (resendChallenge != null && !resendChallenge.equalsIgnoreCase("")) {
            cReq.put("resendChallenge", resendChallenge);
        }
        // The UI type decides which entry field goes out: "04" sends only oobContinue, "05" sends
        // only challengeHTMLDataEntry, and any other type sends challengeDataEntry. For example, a
        // type of "01" includes challengeDataEntry and never sends oobContinue, even when that
        // flag is true.
        if (!config.getAcsUiType().equalsIgnoreCase("04") && !config.getAcsUiType().equalsIgnoreCase("05")) {
            cReq.put("challengeDataEntry", challengeDataEntry);
        }
        if (config.getAcsUiType().equalsIgnoreCase("05"))
            cReq.put("challengeHTMLDataEntry", challengeHtmlDataEntry);
        if (config.getAcsUiType().equalsIgnoreCase("04"))
            cReq.put("oobContinue", oobContinue);

        return cReq;
    }

    public void setSdkTransId(String sdkTransId) {
        this.sdkTransId = sdkTransId;
    }

    @Override
    @NonNull
    public String toString() {
        // Writes every field, including data the user entered, into the returned text.
        return "CReq{" +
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
                ", sdkCounterStoA" + "'" + sdkCounterStoA + "'" +
                '}';
    }
}
