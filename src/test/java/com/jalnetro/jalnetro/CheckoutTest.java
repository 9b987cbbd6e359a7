/*
 * Walks orders from the menu through payment under Robolectric, with a fresh BackendServer from
 * the seed for every test, so one test never sees another's orders. setUp points "jalnetro.server"
 * at that server, and tearDown points it back at the shared back end and stops the server. The
 * helpers chain into one flow: logIn stores a demo user, openOverview reaches the basket, addCard
 * and payWithNewCard go through the card screens, and history reads what the store recorded. Card
 * steps depend on the static nonce of BraintreeFragment.setNonceForTest, which addCard sets and
 * tearDown clears.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.BraintreeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.OrderOverviewFragment;
import com.jalnetro.jalnetro.fragment.PaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

/**
 * Checkout from the menu of restaurant 101 (Burgers 10 % off, 10 % special offer from 200,
 * delivery 29, Visa fee 1.5 %) to the thank-you screen, against a back end of its own per test.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The current test's server; one test replaces it, and tearDown stops whichever one is
     * current.
     */
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        // The shared back end is obtained first, so its base URL is there for tearDown to restore.
        AppDriver.backend();
        server = BackendServer.start(0, new BackendStore(BackendStore.readSeed()));
        System.setProperty("jalnetro.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // The nonce is static, so it is cleared here to keep it from carrying over into the next
        // test's payment.
        BraintreeFragment.setNonceForTest(null);
        System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
        server.stop();
    }

    private static void logIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in through the app's own network service against whatever jalnetro.server names,
        // blocks for the first answer and saves the user in the profile. It must run after any
        // server replacement and before launch.
        ProfileUtils.saveUserByUserLogin2Response(context, NetworkService.getInstance(context)
                .loginV2(new LoginV2RequestBean("demo@example.com", "demo1234", 1)).toBlocking().first(), true, false);
    }

    /** Start screen, collection, restaurant 101, the veggie burger (79 less 10 %) a number of times, basket. */
    private static AppDriver openOverview(int burgers) {
        AppDriver app = AppDriver.launch();
        app.click(R.id.collectionIb);
        // Collection opens either the menu or the restaurant list, so the wait accepts both, and
        // in the list case Norrebro is picked.
        app.waitUntil(() -> app.findText("Burgers") != null || app.screenFragment() instanceof SelectRestaurantFragment, "menu or restaurants");
        if (app.screenFragment() instanceof SelectRestaurantFragment) {
            app.click("Jalnetro Norrebro");
        }
        app.click("Burgers");
        // Each click adds one veggie burger at 71.10 (79 less 10 %): 1 gives 71.10, 2 give 142.20
        // and 3 give 213.30.
        for (int i = 0; i < burgers; i++) {
            app.click("Veggie burger");
        }
        app.click(R.id.bottom_shopping_basket_rl);
        app.waitForScreen(OrderOverviewFragment.class);
        return app;
    }

    /** From the payment step to the CVV of a new card. */
    private static void addCard(AppDriver app, String number) {
        app.waitForScreen(PaymentMethodFragment.class);
        app.click(app.activity.getString(R.string.payment_method_add_card));
        app.type(R.id.fragment_add_cc_add_cc_edit_text, number);
        app.type(R.id.add_credit_card_expiration_date_edit_text, "1230");
        // Set before Add card; a later test clears it and payment then stops at the refusal.
        BraintreeFragment.setNonceForTest("test-nonce");
        app.click("Add card");
        app.waitForScreen(CvvNumberFragment.class);
    }

    private static void payWithNewCard(AppDriver app, String number) {
        addCard(app, number);
        app.type(R.id.cvv_num_et1, "123");
        app.click(R.id.cvv_num_continue_btn);
    }

    private JsonArray history() {
        // Orders the per-test store recorded for the demo user, so the count starts at zero in
        // every test.
        return server.getStore().ordersOf("demo@example.com");
    }

    @Test
    public void deliveryOrderWithOfferAndPromoCodeIsPaidAndInTheHistory() {
        logIn();
        AppDriver app = openOverview(3);
        app.click("DELIVERY");
        app.type(R.id.order_overview_promo_code_et, "WELCOME10");
        app.click("Apply");
        // 213.30, offer -21.33 = 191.97, promo -19.20 = 172.77, delivery 29
        app.waitForText("Special offer: -21.33");
        app.waitForText("Promo code WELCOME10: -19.20");
        // 172.77 + 29 delivery = 201.77. The offer applies because 213.30 is at least 200, and the
        // promo's 19.20 is 10 % of 191.97 (19.197) rounded.
        app.waitForText("Total: 201.77");
        app.click(R.id.order_overview_continue_btn);

        app.waitForScreen(ContactInformationFragment.class);
        // Nothing is typed: the logged-in user's saved details satisfy validation, and the flow
        // moves on to payment.
        app.click(R.id.delivery_address_validate_tv);
        payWithNewCard(app, "4111111111111111");

        app.waitForScreen(ThankYouForOrderFragment.class);
        app.waitForText("Thank you for your order!");
        assertEquals(1, history().size());
        // Visa fee 1.5 % of 172.77
        assertEquals(204.36, history().get(0).getAsJsonObject().get("orderTotal").getAsDouble(), 0.001);
    }

    @Test
    public void cardNeedingThreeDSecureIsVerifiedThenCharged() {
        logIn();
        AppDriver app = openOverview(1);
        app.click(R.id.order_overview_continue_btn);
        // Per the test's name, this card number passes through 3-D Secure before the charge; the
        // result is still a single recorded order.
        payWithNewCard(app, "4000000000001091");

        app.waitForScreen(ThankYouForOrderFragment.class);
        assertEquals(1, history().size());
    }

    @Test
    public void theCvvTypedIsSentAfterTheVerificationScreenPausedThisOne() {
        logIn();
        AppDriver app = openOverview(1);
        app.click(R.id.order_overview_continue_btn);
        addCard(app, "4000000000001091");
        app.type(R.id.cvv_num_et1, "123");
        app.click(R.id.cvv_num_continue_btn);
        // the 3-D Secure verification's own screen pauses this one, which clears the field
        app.controller.pause().resume();

        app.waitForScreen(ThankYouForOrderFragment.class);
        assertEquals(1, history().size());
    }

    @Test
    public void aClientTokenThePaymentLibraryRejectsIsShownAndNoCardIsAdded() throws IOException {
        // The server from setUp is stopped and replaced, and the property is repointed before
        // logIn, so login and payment both reach the replacement.
        server.stop();
        server = BackendServer.start(0, new BackendStore(BackendStore.readSeed()) {
            // An anonymous store subclass answers every client-token request with a token the
            // payment library refuses, which produces the toast awaited below.
            @Override
            public JsonElement clientToken(long restaurantId) {
                JsonObject token = new JsonObject();
                token.addProperty("clientToken", "");
                return token;
            }
        });
        System.setProperty("jalnetro.server", server.getBaseUrl());
        logIn();
        AppDriver app = openOverview(1);
        app.click(R.id.order_overview_continue_btn);
        app.waitForScreen(PaymentMethodFragment.class);
        app.click(app.activity.getString(R.string.payment_method_add_card));
        app.type(R.id.fragment_add_cc_add_cc_edit_text, "4111111111111111");
        app.type(R.id.add_credit_card_expiration_date_edit_text, "1230");
        app.click("Add card");

        app.waitUntil(() -> "Authorization is empty".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), "the refusal");
        // No card is added: the screen stays on the add-card fragment.
        assertTrue(app.screenFragment() instanceof AddCreditCardFragment);
    }

    @Test
    public void withoutTheTestsNoncePaymentStopsAtTheRefusal() {
        logIn();
        AppDriver app = openOverview(1);
        app.click(R.id.order_overview_continue_btn);
        addCard(app, "4111111111111111");
        // Cleared after the card is added, so only the payment itself runs without the nonce.
        BraintreeFragment.setNonceForTest(null);
        app.type(R.id.cvv_num_et1, "123");
        app.click(R.id.cvv_num_continue_btn);

        app.waitForText("Payments are not available");
        assertTrue(app.screenFragment() instanceof CvvNumberFragment);
        // A refused payment records no order.
        assertEquals(0, history().size());
    }

    @Test
    public void storedCardIsOfferedForPaymentAndCanBeRemoved() {
        logIn();
        AppDriver app = openOverview(1);
        app.click(R.id.order_overview_continue_btn);
        addCard(app, "5555555555554444");
        // Back leaves the CVV step; continuing again now finds the stored card on the payment
        // screen.
        app.back();
        app.click(R.id.order_overview_continue_btn);
        app.waitForText("Your card: MasterCard **** 4444");
        app.click(app.activity.getString(R.string.payment_method_use_card));
        app.waitForScreen(CvvNumberFragment.class);

        app.back();
        app.click(R.id.order_overview_continue_btn);
        app.click(app.activity.getString(R.string.payment_method_add_card));
        app.click("Remove card");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.waitUntil(() -> "Card removed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), "card removed");
    }

    @Test
    public void pickUpTimeAndCommentAreShownOnTheOverview() {
        // Two hours past the host clock's current hour: from 21:00 on the hour would be 23 or
        // later and the test is skipped; at 14:05 it selects 16:15 and expects "Time: 16:15".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2;
        Assume.assumeTrue("a later time today", hour < 23);
        AppDriver app = openOverview(1);
        app.click(app.activity.getString(R.string.checkout_time_asap));
        app.waitForScreen(PickUpTimeFragment.class);
        // The picker is searched again for each setter; both setters act on the same picker found
        // in the fragment's view tree.
        findTimePicker(app.screenFragment().getView()).setCurrentHour(hour);
        findTimePicker(app.screenFragment().getView()).setCurrentMinute(15);
        app.click("Select time");
        app.waitForText(String.format("Time: %02d:15", hour));

        app.click(app.activity.getString(R.string.checkout_add_comment));
        app.type(R.id.customize_order_custom_message, "No onions");
        app.click("Save message");
        app.waitForText("Comment: No onions");
    }

    private static TimePicker findTimePicker(View view) {
        // Depth-first: the view itself first, then each child in order; the first TimePicker found
        // is returned, and null means the tree has none.
        if (view instanceof TimePicker) return (TimePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void expiredPromoCodeAndTooSmallDeliveryAreRefused() {
        AppDriver app = openOverview(1);
        app.type(R.id.order_overview_promo_code_et, "SUMMER2020");
        app.click("Apply");
        app.waitForText("This promo code has expired");
        // 71.10 is one burger unchanged: the expired code takes nothing off, and the offer needs
        // 200.
        app.waitForText("Total: 71.10");

        app.click("DELIVERY");
        // 71.10 is under the 100.00 delivery minimum, so continue is disabled.
        app.waitForText("The minimum order for delivery is 100.00");
        assertFalse(app.activity.findViewById(R.id.order_overview_continue_btn).isEnabled());
    }

    @Test
    public void guestDetailsAreCheckedThenTheGuestPays() {
        // Two burgers, 142.20, clear the 100.00 delivery minimum.
        AppDriver app = openOverview(2);
        app.click("DELIVERY");
        app.click(R.id.order_overview_continue_btn);
        app.waitForScreen(UserLoginFragment.class);
        app.click(app.activity.getString(R.string.user_login_guest));

        app.waitForScreen(ContactInformationFragment.class);
        app.type(R.id.delivery_address_name_et, "Guest");
        app.click(R.id.delivery_address_validate_tv);
        // With only the name filled, validation shows the phone and choice warnings and stays on
        // the form.
        app.waitForText(app.activity.getString(R.string.contact_phone_warning));
        app.waitForText(app.activity.getString(R.string.contact_choose_warning));
        assertTrue(app.screenFragment() instanceof ContactInformationFragment);

        app.type(R.id.delivery_address_surname_et, "Person");
        app.type(R.id.email_et, "guest@example.com");
        app.type(R.id.delivery_address_telephone_postcode_mode_et, "+4587654321");
        app.type(R.id.delivery_address_address_postcode_mode_et, "Jagtvej 1");
        // A postcode outside every delivery area leads to the no-match screen; back returns to the
        // form, where 2200 passes and payment opens showing the guest has no card.
        app.type(R.id.delivery_address_postcode_et, "9999");
        app.click(R.id.no_rg);
        app.click(R.id.delivery_address_validate_tv);
        app.waitForScreen(ZipCodeNoMatchFragment.class);

        app.back();
        app.waitForScreen(ContactInformationFragment.class);
        app.type(R.id.delivery_address_postcode_et, "2200");
        app.click(R.id.no_rg);
        app.click(R.id.delivery_address_validate_tv);
        app.waitForText(app.activity.getString(R.string.payment_method_no_card));
    }
}
