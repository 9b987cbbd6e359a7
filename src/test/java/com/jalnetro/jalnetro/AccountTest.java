/*
 * Tests the app's account flows end to end in Robolectric: each test launches the app through
 * AppDriver, works its screens, and checks both what is shown and what a BackendServer started for
 * that test now holds. Each test starts its own BackendServer on a free port from a fresh
 * BackendStore, so changed passwords, deleted accounts and stored mails never reach the next test.
 * The helpers chain: openMenu gets to the dish menu, drawer opens a drawer entry, openLogin and
 * openProfile build on both, and logIn stores a logged-in user before launch. Network helpers call
 * NetworkService directly and block on the first answer, so the test can check the back end's
 * state apart from the UI.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fcm.IwaiterPushListenerService;
import com.jalnetro.jalnetro.fragment.ChangePasswordFragment;
import com.jalnetro.jalnetro.fragment.DeleteProfileFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.PasswordRecoveryFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login, registration, Facebook, password recovery and change, profile, deletion, settings and
 * terms, from the app's start against a back end of their own per test.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The seeded account most tests log in with; its password in the seed is the one logIn uses.
     */
    private static final String DEMO = "demo@example.com";

    /**
     * This test's own back end; its store holds the sent mails, device tokens and a settable clock
     * that the tests read and change.
     */
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        // Called first so the shared server already exists and has set its property; otherwise
        // launch would create it and point the app back at it, overriding the setting below.
        AppDriver.backend();
        // Port 0 lets the OS choose a free port, so tests never collide on a fixed one.
        server = BackendServer.start(0, new BackendStore(BackendStore.readSeed()));
        // NetworkService reads its base URL from this property, so the app talks to this test's
        // server.
        System.setProperty("jalnetro.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Snackbars left showing would hold the next test's in the shared SnackbarManager queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Clears the login result the Facebook test installs, so later taps on that button get no
        // result.
        LoginManager.setResultForTest(null);
        // Points the app back at the shared server before this one stops, so nothing left running
        // targets a closed port.
        System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
        server.stop();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserInfoBean login(String email, String password) {
        // Blocks on the first emission of the request's observable, so the test gets the back
        // end's answer directly, without going through the UI.
        return NetworkService.getInstance(context()).loginV2(new LoginV2RequestBean(email, password, 1)).toBlocking().first();
    }

    private static void logIn() {
        // Stores the demo user's login answer as the app's signed-in profile before launch, so the
        // app starts logged in.
        ProfileUtils.saveUserByUserLogin2Response(context(), login(DEMO, "demo1234"), true, false);
    }

    /** Start screen, collection, the menu of restaurant 101: a restaurant is chosen. */
    private static AppDriver openMenu() {
        AppDriver app = AppDriver.launch();
        app.click(R.id.collectionIb);
        // The app may open the menu straight away or show the restaurant list first; either state
        // ends the wait, and the list gets a click on the restaurant.
        app.waitUntil(() -> app.findText("Burgers") != null || app.screenFragment() instanceof SelectRestaurantFragment, "menu or restaurants");
        if (app.screenFragment() instanceof SelectRestaurantFragment) {
            app.click("Jalnetro Norrebro");
        }
        app.waitForScreen(SelectDishesFragment.class);
        return app;
    }

    private static void drawer(AppDriver app, int item) {
        // Opens and closes without animation; the idle lets the items lay out and show, since
        // findText skips views that are not shown.
        app.activity.getDrawer().getDrawerLayout().openDrawer(app.activity.getDrawer().getSlider(), false);
        app.idle();
        app.click(app.activity.getString(item));
        app.activity.getDrawer().getDrawerLayout().closeDrawer(app.activity.getDrawer().getSlider(), false);
        app.idle();
    }

    /** The menu's drawer, Profile: a logged-out user gets the login screen. */
    private static AppDriver openLogin() {
        AppDriver app = openMenu();
        drawer(app, R.string.navigation_drawer_profile);
        app.waitForScreen(UserLoginFragment.class);
        return app;
    }

    private static AppDriver openProfile() {
        logIn();
        AppDriver app = openMenu();
        drawer(app, R.string.navigation_drawer_profile);
        app.waitForScreen(MyProfileFragment.class);
        return app;
    }

    private String lastMail(String email, String pattern) {
        // Takes the newest mail to the address; with none, get throws. Example: with pattern "code
        // is (\d+)" and a mail reading "...code is 482913...", group 1 gives "482913".
        List<String> mails = server.getStore().mails(email);
        Matcher m = Pattern.compile(pattern).matcher(mails.get(mails.size() - 1));
        // Fails the test when the newest mail does not contain the pattern.
        assertTrue(m.find());
        return m.group(1);
    }

    private String resetCode() {
        return lastMail(DEMO, "code is (\\d+)");
    }

    private static String text(AppDriver app, int id) {
        // Reads a field's current text; the caller must be on the screen that holds the view, or
        // findViewById returns null.
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the recovery form in the order code, password, confirmation, then submits; each type
     * idles the looper so the field's watchers run first.
     */
    private static void enterCode(AppDriver app, String code, String password, String confirmation) {
        app.type(R.id.temporary_code_et, code);
        app.type(R.id.password_et, password);
        app.type(R.id.confirm_password_et, confirmation);
        app.click(R.id.recovery_continue_recover);
    }

    private static AlertDialog waitForDialog(AppDriver app, int message) {
        String text = app.activity.getString(message);
        // Matches on the shown message text, so an older dialog still referenced as the latest, or
        // one with another message, does not end the wait.
        app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())), text);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginRedirectReturnsToMenuOnBackAndOpensProfileAfterLogin() {
        AppDriver app = openLogin();
        // Opened from the drawer, not from an order, so the guest option must be missing.
        assertNull("guest only on the way to an order", app.findText(app.activity.getString(R.string.user_login_guest)));
        app.back();
        app.waitForScreen(SelectDishesFragment.class);

        drawer(app, R.string.navigation_drawer_profile);
        app.waitForScreen(UserLoginFragment.class);
        app.click(R.id.user_login_button);
        EditText email = app.activity.findViewById(R.id.user_login_fragment_email_et);
        // An empty email is rejected on the field itself, before any request.
        assertEquals(app.activity.getString(R.string.delivery_address_missing_email), String.valueOf(email.getError()));
        app.type(R.id.user_login_fragment_email_et, DEMO);
        app.click(R.id.user_login_button);
        TextInputLayout password = app.activity.findViewById(R.id.password_til);
        // The password error lives on the TextInputLayout, not on the EditText.
        assertEquals(app.activity.getString(R.string.please_enter_password_error), String.valueOf(password.getError()));
        app.type(R.id.user_login_fragment_password_et, "wrong-pass1");
        app.click(R.id.user_login_button);
        app.waitForText(app.activity.getString(R.string.user_login_wrong_credentials));
        // A rejected login leaves the stored state logged out.
        assertTrue(Util.isNeedLogin(app.activity));

        app.type(R.id.user_login_fragment_password_et, "demo1234");
        app.click(R.id.user_login_button);
        app.waitForScreen(MyProfileFragment.class);
        // The name is filled after the profile loads, so it is waited for rather than read at
        // once.
        app.waitUntil(() -> "Demo User".equals(text(app, R.id.my_profile_name_et)), "stored profile");
        assertEquals(DEMO, text(app, R.id.my_profile_email));
    }

    @Test
    public void profileOpenedWhileTheMenuLoadsShowsTheLoginScreen() throws IOException {
        // A socket that takes connections but never answers them; try-with-resources closes it
        // when the test ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            AppDriver app = AppDriver.launch();
            app.click("COLLECTION");
            app.waitForScreen(SelectRestaurantFragment.class);
            // a back end that takes the menu request and never answers it
            System.setProperty("jalnetro.server", "http://localhost:" + silent.getLocalPort() + "/api/");
            app.click("Jalnetro Norrebro");
            app.waitForScreen(SelectDishesFragment.class);
            drawer(app, R.string.navigation_drawer_profile);
            app.waitForScreen(UserLoginFragment.class);
            // The login screen must be fully built, down to its forgot-password link, even though
            // the menu request is still pending.
            app.waitForText(app.activity.getString(R.string.user_login_forgot_password));
        }
    }

    @Test
    public void newEmailRegistersWithNameTermsOptInAndPasswordRules() {
        AppDriver app = openLogin();
        app.type(R.id.user_login_fragment_email_et, "new@example.com");
        // An unknown email with any password leads to the registration step instead of an error on
        // the password.
        app.type(R.id.user_login_fragment_password_et, "abc");
        app.click(R.id.user_login_button);
        app.waitForText(app.activity.getString(R.string.user_login_email_not_registered));
        app.type(R.id.user_login_fragment_name_et, "New Person");
        app.click(app.activity.getString(R.string.user_login_create_account));
        assertTrue(app.activity.findViewById(R.id.custom_password_checking_view).isShown());
        int red = ContextCompat.getColor(app.activity, R.color.iwaiter_closed_red);
        int green = ContextCompat.getColor(app.activity, R.color.iwaiter_green);
        // "abc" has letters but is short and has no digit: the length and digit rules are red, the
        // letter rule green.
        assertEquals(red, ((TextView) app.activity.findViewById(R.id.password_rule_length_tv)).getCurrentTextColor());
        assertEquals(green, ((TextView) app.activity.findViewById(R.id.password_rule_letter_tv)).getCurrentTextColor());
        assertEquals(red, ((TextView) app.activity.findViewById(R.id.password_rule_digit_tv)).getCurrentTextColor());
        // With rules unmet, tapping create account must not reach the terms step.
        assertNull("no account without the rules", app.findText(app.activity.getString(R.string.user_login_accept)));

        // Eight characters with digits meets all three rules; the digit rule turns green on typing
        // alone.
        app.type(R.id.user_login_fragment_password_et, "abcd1234");
        assertEquals(green, ((TextView) app.activity.findViewById(R.id.password_rule_digit_tv)).getCurrentTextColor());
        app.click(app.activity.getString(R.string.user_login_create_account));
        app.click(app.activity.getString(R.string.user_login_would_like_be_notified));
        app.click(app.activity.getString(R.string.user_login_accept));
        app.waitForScreen(MyProfileFragment.class);
        app.waitUntil(() -> "New Person".equals(text(app, R.id.my_profile_name_et)), "new profile");
        app.settle();
        // Opting in at sign-up means the profile shows no re-opt-in reminder; settle gives a late
        // reminder time to appear.
        assertNull("opted in at sign-up", app.findText(app.activity.getString(R.string.reoptin_message)));

        UserInfoBean user = login("new@example.com", "abcd1234");
        assertTrue(user.getResult());
        // The opt-in chosen on screen must be stored with both channel flags set.
        assertTrue(user.getOptIn() && user.getOptInOptions().getSms() && user.getOptInOptions().getEmail());
    }

    @Test
    public void facebookSignsInOnlyWithAResultAndCreatesTheAccountAfterTheTerms() {
        AppDriver app = openLogin();
        app.click(R.id.authButton);
        // tearDown left no login result, so this tap yields nothing and the user stays logged out
        // on the same screen.
        app.settle();
        assertTrue(Util.isNeedLogin(app.activity));
        assertTrue(app.screenFragment() instanceof UserLoginFragment);

        // The email and name the app shows come from this JSON, sent Base64url-encoded without
        // padding as the token's middle part.
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"email\":\"fb@example.com\",\"name\":\"Face Book\"}".getBytes(StandardCharsets.UTF_8));
        // Three dot-separated parts; the last is arbitrary text.
        String token = "eyJhbGciOiJub25lIn0." + payload + ".sig";
        LoginManager.setResultForTest(new LoginResult(new AccessToken(token)));
        app.click(R.id.authButton);
        // A new external account is created only after the terms are accepted.
        app.click(app.activity.getString(R.string.user_login_accept));
        app.waitForScreen(MyProfileFragment.class);
        app.waitUntil(() -> "Face Book".equals(text(app, R.id.my_profile_name_et)), "Facebook profile");
        assertEquals("fb@example.com", text(app, R.id.my_profile_email));
        // The same token now logs in at once, showing the account exists on the back end.
        assertTrue(NetworkService.getInstance(context()).externalLogin(new ExternalLoginRequestBean(token, "Facebook", 1))
                .toBlocking().first().getResult());
    }

    @Test
    public void recoveryCodeSetsNewPasswordAndOpensTheNextScreen() {
        AppDriver app = openLogin();
        app.type(R.id.user_login_fragment_email_et, DEMO);
        app.click(app.activity.getString(R.string.user_login_forgot_password));
        app.waitForScreen(PasswordRecoveryFragment.class);
        // The recovery screen takes the email typed on the login screen.
        assertEquals(DEMO, text(app, R.id.recovery_email_et));
        app.click(R.id.recovery_continue_recover);
        app.waitForText(app.activity.getString(R.string.recovery_code_message, DEMO));

        // Reads the code from the mail the back end stored, then sets a new password with it.
        enterCode(app, resetCode(), "newpass12", "newpass12");
        app.waitForScreen(MyProfileFragment.class);
        // A successful recovery also logs the user in.
        assertFalse(Util.isNeedLogin(app.activity));
        assertTrue(login(DEMO, "newpass12").getResult());
        // The old password no longer works once the new one is set.
        assertFalse(login(DEMO, "demo1234").getResult());
    }

    @Test
    public void eachRecoveryErrorCodeGivesItsMessage() {
        AppDriver app = openLogin();
        app.click(app.activity.getString(R.string.user_login_forgot_password));
        app.waitForScreen(PasswordRecoveryFragment.class);
        // 1001: no code was ever sent to an e-mail without an account
        app.type(R.id.recovery_email_et, "nobody@example.com");
        app.click(R.id.recovery_continue_recover);
        app.waitForText(app.activity.getString(R.string.recovery_code_message, "nobody@example.com"));
        // Focus is moved away first so the wait below shows the app putting it back on the code
        // field.
        app.activity.findViewById(R.id.confirm_password_et).requestFocus();
        enterCode(app, "123456", "abcd1234", "abcd1234");
        app.waitUntil(() -> app.activity.findViewById(R.id.temporary_code_et).hasFocus(), "focus on the code");

        app.back();
        app.type(R.id.recovery_email_et, DEMO);
        app.click(R.id.recovery_continue_recover);
        app.waitForText(app.activity.getString(R.string.recovery_code_message, DEMO));
        String code = resetCode();
        // 1000
        enterCode(app, code, "abcd1234", "abcd12345");
        app.waitForText(app.activity.getString(R.string.pass_not_match));
        // 1002, three times, then 1004
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        EditText codeEt = app.activity.findViewById(R.id.temporary_code_et);
        for (int i = 0; i < 3; i++) {
            // Cleared before each attempt so the wait sees the error set again by this attempt,
            // not left from the last one.
            codeEt.setError(null);
            enterCode(app, wrong, "abcd1234", "abcd1234");
            app.waitUntil(() -> app.activity.getString(R.string.wrong_temporary_code).equals(String.valueOf(codeEt.getError())), "wrong code");
        }
        enterCode(app, code, "abcd1234", "abcd1234");
        // After three wrong codes even the right code is refused; the dialog's positive button
        // requests a fresh code.
        waitForDialog(app, R.string.lets_send_new).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The first mail was the original code; a second shows a new one was sent.
        app.waitUntil(() -> server.getStore().mails(DEMO).size() == 2, "new code sent");
        // 1003
        server.getStore().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(16)));
        enterCode(app, resetCode(), "abcd1234", "abcd1234");
        waitForDialog(app, R.string.request_new_code);
        // No recovery succeeded, so the original password still works.
        assertTrue(login(DEMO, "demo1234").getResult());
    }

    @Test
    public void changePasswordFromTheProfileWithTheNewestCode() {
        AppDriver app = openProfile();
        app.click(R.id.change_password_tv);
        app.waitForScreen(ChangePasswordFragment.class);
        // Opening the screen already sends a first code.
        app.waitForText(app.activity.getString(R.string.recovery_code_message, DEMO));
        app.click("Send a new code");
        app.waitUntil(() -> server.getStore().mails(DEMO).size() == 2, "new code sent");

        // resetCode reads the newest mail, so only the second code, the current one, is entered.
        app.type(R.id.confirmationCode, resetCode());
        app.type(R.id.passwordEt, "changed12");
        app.type(R.id.confirmPasswordEt, "changed12");
        app.click(R.id.continueChangeBtn);
        app.waitForScreen(MyProfileFragment.class);
        assertTrue(login(DEMO, "changed12").getResult());
    }

    @Test
    public void profileEditsAreSavedAndTheReOptInReminderOptsIn() {
        logIn();
        // a stored name other than the back end's, so the screen's refresh from it is seen
        ProfileUtils.saveProfileName(context(), "Demo");
        AppDriver app = openMenu();
        drawer(app, R.string.navigation_drawer_profile);
        app.waitForScreen(MyProfileFragment.class);
        app.waitUntil(() -> "Demo User".equals(text(app, R.id.my_profile_name_et)), "profile");
        // The address shown is the back end's stored one for the demo account.
        assertEquals("Norrebrogade 20", text(app, R.id.my_profile_address_et));
        app.type(R.id.my_profile_name_et, "Dana Demo");
        app.type(R.id.my_profile_address_floor_et, "3. tv.");
        app.type(R.id.my_profile_phone_et, "+4587654321");
        app.click(R.id.my_profile_save_btn);
        // Saving is asynchronous, so the back end is polled until the new name arrives.
        app.waitUntil(() -> "Dana Demo".equals(NetworkService.getInstance(context()).getUserInfo().toBlocking().first().getName()), "saved");
        UserInfoBean user = NetworkService.getInstance(context()).getUserInfo().toBlocking().first();
        assertEquals("Dana Demo", user.getName());
        assertEquals("3. tv.", user.getFloor());
        assertEquals("+4587654321", user.getPhone());
        // The zip code was not edited and must survive the save unchanged.
        assertEquals("2200", user.getZipCode());

        app.click(app.activity.getString(R.string.reoptin_yes));
        // Tapping yes hides the reminder once the back end accepts.
        app.waitUntil(() -> app.findText(app.activity.getString(R.string.reoptin_message)) == null, "reminder hidden");
        user = NetworkService.getInstance(context()).getUserInfo().toBlocking().first();
        assertTrue(user.getOptIn() && user.getOptInOptions().getSms() && user.getOptInOptions().getMarketingPush() && user.getOptInOptions().getEmail());
        // The opt-in update must not undo the name saved before it.
        assertEquals("Dana Demo", user.getName());
    }

    @Test
    public void deleteProfileWithThePassword() {
        AppDriver app = openProfile();
        app.click(R.id.delete_profile_tv);
        app.waitForScreen(DeleteProfileFragment.class);
        app.click(R.id.delete_continue);
        assertEquals(app.activity.getString(R.string.please_enter_password_error),
                String.valueOf(((TextInputLayout) app.activity.findViewById(R.id.delete_profile_til)).getError()));
        app.type(R.id.delete_password_et, "wrong-pass1");
        app.click(R.id.delete_continue);
        app.waitForText("Wrong password");

        app.type(R.id.delete_password_et, "demo1234");
        app.click(R.id.delete_continue);
        app.waitForScreen(UserLoginFragment.class);
        // Deletion logs out and returns to the login screen with a message naming the deleted
        // account.
        app.waitForText(app.activity.getString(R.string.profile_was_deleted, DEMO));
        assertTrue(Util.isNeedLogin(app.activity));
        assertFalse(login(DEMO, "demo1234").getResult());
    }

    @Test
    public void deleteProfileWithTheEmailedTemporaryPassword() {
        AppDriver app = openProfile();
        app.click(R.id.delete_profile_tv);
        app.waitForScreen(DeleteProfileFragment.class);
        app.click(R.id.forgot_password_tv);
        app.waitForScreen(PasswordRecoveryFragment.class);
        // Back from recovery returns to the deletion screen, not to the profile.
        app.back();
        app.waitForScreen(DeleteProfileFragment.class);

        // This link asks the back end to mail a temporary password, as the message below confirms.
        app.click(R.id.logged_in_facebook_tv);
        app.waitForText(app.activity.getString(R.string.temporary_password_was_sent, DEMO));
        // The pattern takes the word after "account is" up to the following space.
        app.type(R.id.delete_password_et, lastMail(DEMO, "account is (\\w+) "));
        app.click(R.id.delete_continue);
        app.waitForScreen(UserLoginFragment.class);
        assertFalse(login(DEMO, "demo1234").getResult());
    }

    @Test
    public void settingsOpenRestaurantInfoAndFeedbackAndLogOut() {
        logIn();
        AppDriver app = openMenu();
        // A new push token is handed to the service, as after a token refresh; the idle lets its
        // registration reach the back end.
        Robolectric.buildService(IwaiterPushListenerService.class).create().get().onNewToken("token");
        app.idle();
        // The token the app stored must be the one the back end registered.
        String token = new Settings(app.activity).getFCMRegistrationID();
        assertTrue(server.getStore().deviceTokens().containsKey(token));
        drawer(app, R.string.navigation_drawer_settings);
        app.waitForScreen(MySettingsFragment.class);
        app.click(R.id.my_settings_restaurant_info);
        app.waitForScreen(RestaurantInfoFragment.class);
        app.waitForText("Jalnetro Norrebro");
        app.back();
        app.waitForScreen(MySettingsFragment.class);
        app.click(R.id.my_settings_send_us_feedback);
        // The started intent wraps the mail intent in EXTRA_INTENT; its first recipient is the
        // feedback address.
        Intent mail = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MySettingsFragment.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        app.click(R.id.my_settings_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.waitUntil(() -> Util.isNeedLogin(app.activity), "logged out");
        app.waitForText("Marketing preferences");
        // Once logged out, the settings screen hides its logout section.
        assertFalse(app.activity.findViewById(R.id.my_settings_logout_layout).isShown());
        // a logged-out user asking for the cards logs in first; back returns to the settings
        app.click(R.id.my_settings_my_credit_cards);
        app.waitForScreen(UserLoginFragment.class);
        app.back();
        app.waitForScreen(MySettingsFragment.class);
    }

    @Test
    public void logOutWhileTheBackEndIsUnreachableStillLogsOut() throws IOException {
        logIn();
        AppDriver app = openMenu();
        Robolectric.buildService(IwaiterPushListenerService.class).create().get().onNewToken("token");
        app.idle();
        drawer(app, R.string.navigation_drawer_settings);
        app.waitForScreen(MySettingsFragment.class);
        int closedPort;
        // Binding port 0 finds a free port; closing it at once leaves nothing listening there, so
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("jalnetro.server", "http://localhost:" + closedPort + "/api/");

        app.click(R.id.my_settings_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Logout completes on the device even though the back end cannot be reached.
        app.waitUntil(() -> Util.isNeedLogin(app.activity), "logged out");
    }

    @Test
    public void termsAndPrivacyLinksAreThoseOfTheRestaurantsCountry() {
        AppDriver app = openMenu();
        drawer(app, R.string.navigation_drawer_settings);
        app.click(R.id.my_settings_terms_and_conditions);
        app.waitForScreen(TermsAndConditionsFragment.class);
        app.click(R.id.terms_and_conditions_privacy_layout);
        Intent privacy = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The links follow the selected restaurant's country code in the path.
        assertEquals("https://foodorders.example/dk/privacy-policy", privacy.getDataString());
        app.click(R.id.terms_and_conditions_terms_layout);
        assertEquals("https://foodorders.example/dk/terms-and-conditions", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.back();
        // Back from the terms returns to the settings screen.
        app.waitForScreen(MySettingsFragment.class);
    }
}
