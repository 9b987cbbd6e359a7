/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK, not used by this build).
 * Plain sign-in stand-in: it signs nobody in. A test's own call to setResultForTest gives the
 * result that the next LoginButton click reports; without one the click reports a cancel.
 */
package com.facebook.login;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private static LoginResult sResultForTest;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }

    /** Test hook: the sign-in result to report, or null to report a cancel. */
    public static synchronized void setResultForTest(LoginResult result) {
        sResultForTest = result;
    }

    /** Stand-in only: read by LoginButton. */
    public static synchronized LoginResult getResultForTest() {
        return sResultForTest;
    }
}
