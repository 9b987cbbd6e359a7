/*
 * Holds the five parts of one challenge answer, each set separately; unset strings stay null and
 * oobContinue stays false.
 */
package com.solretix.cardinalmobilesdk.core.processor;

/**
 * The cardholder's answer to one challenge, as taken from a ChallengeRequest.
 */
public class ChallengeMessage {

    private String challengeCancel;
    private String challengeDataEntry;
    private String challengeHtmlDataEntry;
    /**
     * A primitive, so an answer that never sets it reads as not continuing.
     */
    private boolean oobContinue;
    private String resendChallenge;

    /**
     * Setters only; each overwrites the previous value, so a later call for the same part wins.
     */
    public void setChallengeCancel(String challengeCancel) {
        this.challengeCancel = challengeCancel;
    }

    public void setChallengeDataEntry(String challengeDataEntry) {
        this.challengeDataEntry = challengeDataEntry;
    }

    public void setChallengeHtmlDataEntry(String challengeHtmlDataEntry) {
        this.challengeHtmlDataEntry = challengeHtmlDataEntry;
    }

    public void setOobContinue(boolean oobContinue) {
        this.oobContinue = oobContinue;
    }

    public void setResendChallenge(String resendChallenge) {
        this.resendChallenge = resendChallenge;
    }
}
