package com.solretix.shared.cs.messages;

/**
 * What the cardholder did on a challenge screen; "" means not set.
 */
public class ChallengeUserAction {

    public String cancel = "";
    public String dataEntry = "";
    public String htmlDataEntry = "";
    public String resend = "";
    public boolean oobContinue;
}
