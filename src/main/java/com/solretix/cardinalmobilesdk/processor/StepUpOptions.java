package com.solretix.cardinalmobilesdk.processor;

/**
 * The cardholder's answer to send in a step-up. Unset strings stay null and are not sent.
 */
public class StepUpOptions {

    public String challengeCancel;
    public String challengeDataEntry;
    public String challengeHtmlDataEntry;
    public String resendChallenge;
    /**
     * false means the out of band continue was not pressed.
     */
    public boolean oobContinue;
}
