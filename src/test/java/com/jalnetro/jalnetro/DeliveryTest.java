/*
 * Tests delivery from the start screen under Robolectric. The postcode tests use the shared back
 * end and the unchanged seed. Tests in zone mode, or ones that spy on the store, call serve, which
 * starts a BackendServer on a free port and points "jalnetro.server" at it; tearDown restores the
 * property and stops that server. Store subclasses override zipCodes or addressAutocomplete to
 * record which terms reach the back end or to fail on one. The current location is produced
 * without Play services: FixedGeocoder shadows every Geocoder, and useMyPosition sets a fix by
 * reflection and runs the address service by hand.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fragment.BaseDeliveryFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.OrderOverviewFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.services.FetchAddressIntentService;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Delivery from the start screen: postcode (the seed family's mode) or address (zone mode, a back
 * end of its own), the searches behind them, and the zip-code check at checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * Set only by serve; in tests on the shared back end it stays null, and tearDown then does
     * nothing.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
            server.stop();
        }
    }

    /** A back end of this test's own in place of the shared one. */
    private void serve(BackendStore store) throws IOException {
        AppDriver.backend();
        // Port 0 picks a free port; the property changes before the app is launched, so the app
        // asks this server.
        server = BackendServer.start(0, store);
        System.setProperty("jalnetro.server", server.getBaseUrl());
    }

    private static IWaiterApplication application() {
        return IWaiterApplication.getInstance();
    }

    private static AppDriver openDeliveryInput() {
        AppDriver app = AppDriver.launch();
        app.click("DELIVERY");
        app.waitForScreen(DeliveryInputFragment.class);
        return app;
    }

    /** The seed family with delivery zones by distance (mode 1) instead of postcodes. */
    private static JsonObject zoneSeed() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        // Mode 1 is set on the first family of the parsed seed, before any store is built from it.
        seed.getAsJsonArray("families").get(0).getAsJsonObject().addProperty("deliveryPriceModeId", 1);
        return seed;
    }

    private AppDriver openDeliveryInputInZoneMode() throws IOException {
        return openDeliveryInputInZoneMode(new BackendStore(zoneSeed()));
    }

    private AppDriver openDeliveryInputInZoneMode(BackendStore store) throws IOException {
        serve(store);
        AppDriver app = openDeliveryInput();
        // In zone mode the input screen has an address field instead of a postcode one, and
        // tapping it opens the address search.
        app.click(R.id.deliveryAddressTv);
        app.waitForScreen(DeliverySearchAddressesFragment.class);
        return app;
    }

    private static void pickPostcode(AppDriver app, String typed, String pick) {
        // typed is a prefix to search for; pick is the text of the suggestion to click, and
        // choosing it returns to the input screen.
        app.click(R.id.deliveryPostcodeTv);
        app.waitForScreen(DeliveryAreasFragment.class);
        app.type(R.id.delivery_areas_postcode, typed);
        app.click(pick);
        app.waitForScreen(DeliveryInputFragment.class);
    }

    private static void continueWhenChecked(AppDriver app) {
        // The input screen checks the choice with the back end before it enables continue, so the
        // click waits for that check.
        app.waitUntil(() -> app.activity.findViewById(R.id.continueBtn).isEnabled(), "the check");
        app.click("Continue");
    }

    private static String row(AppDriver app, int index) {
        // Reads a laid-out row of the area list by position, assuming every row is a TextView;
        // null when fewer rows are shown, which lets the callers' waits keep polling.
        RecyclerView list = app.activity.findViewById(R.id.delivery_areas_list);
        TextView row = (TextView) list.getChildAt(index);
        return row == null ? null : row.getText().toString();
    }

    @Test
    public void postcodeInTheAreaGoesOnToTheRestaurantDeliveringThere() {
        AppDriver app = openDeliveryInput();
        // Disabled until a postcode has been picked and checked.
        assertFalse(app.activity.findViewById(R.id.continueBtn).isEnabled());
        pickPostcode(app, "220", "2200");
        continueWhenChecked(app);

        app.waitForScreen(SelectDishesFragment.class);
        // 2200 is served by restaurant 101, and the app takes the user straight to its menu.
        assertEquals(101, application().getRestaurantBean().getId());
        assertTrue(application().isWantDelivery());
    }

    @Test
    public void postcodeWithoutDeliveryShowsWhereWeDeliverAndOffersCollection() {
        AppDriver app = openDeliveryInput();
        pickPostcode(app, "292", "2920");
        app.waitForText("We do not deliver to this postcode.");
        assertFalse(app.activity.findViewById(R.id.continueBtn).isEnabled());

        app.click("Where we deliver");
        app.waitUntil(() -> ShadowDialog.getLatestDialog() != null, "dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's message ends with the postcodes the family delivers to, in the seed's
        // order.
        assertTrue(message.getText().toString().endsWith("1620, 1650, 2100, 2200, 2400, 2450"));
        dialog.dismiss();

        // Collection is still offered from here and leads to all three restaurants.
        app.click(R.id.collectionIb);
        app.waitForScreen(SelectRestaurantFragment.class);
        assertEquals(3, application().getRestaurantList().size());
    }

    /** The host's Geocoder answers per instance; the service makes its own, so this answers for all. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so every Geocoder the service creates returns the same addresses; useMyPosition
         * sets it before the service runs.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app goes on to the reverse lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the count and returns whatever the test set.
            return found;
        }
    }

    /**
     * "Use my current location". Its location settings check needs Play services, which the host
     * lacks, so the fix it would give is handed to the screen here; the address service then runs.
     */
    private static void useMyPosition(AppDriver app, BaseDeliveryFragment screen, Address found) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Granted before the click, so the screen goes on to locate the user rather than ask for
        // the permission.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.click("Use my current location");
        // Set after the click but before the service runs; only handleIntent below reads it.
        FixedGeocoder.found = Collections.singletonList(found);
        Location fix = new Location("fused");
        fix.setLatitude(found.getLatitude());
        fix.setLongitude(found.getLongitude());
        // The screen keeps its last fix in a private field; writing it by reflection gives the
        // service a position without the settings check.
        Field location = BaseDeliveryFragment.class.getDeclaredField("mLastLocation");
        location.setAccessible(true);
        location.set(screen, fix);
        Method start = BaseDeliveryFragment.class.getDeclaredMethod("startIntentService");
        start.setAccessible(true);
        // startIntentService hands the fix to FetchAddressIntentService; under Robolectric the
        // start is only recorded, so the service is built from that recorded intent and
        // handleIntent runs on this thread.
        start.invoke(screen);
        Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(context).getNextStartedService())
                .create().handleIntent();
        // Runs the main-thread work that the service's result queued, which fills the postcode
        // field.
        app.idle();
    }

    @Test
    public void postcodeSearchAsksOncePerEditAndKeepsTheTextWhenTheAppComesBack() throws IOException {
        // Synchronized because the server adds from its own threads while the test reads.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        serve(new BackendStore(BackendStore.readSeed()) {
            @Override
            public JsonElement zipCodes(String zipCode, long countryId) {
                // what this test types; an earlier test's search may still arrive here
                if (zipCode.equals("2") || zipCode.equals("22")) {
                    asked.add(zipCode);
                }
                return super.zipCodes(zipCode, countryId);
            }
        });
        AppDriver app = openDeliveryInput();
        app.click(R.id.deliveryPostcodeTv);
        app.waitForScreen(DeliveryAreasFragment.class);
        app.type(R.id.delivery_areas_postcode, "2");
        app.waitForText("2200");
        // A stop and restart without recreation must leave the typed "2" in the field.
        app.controller.pause().stop();
        app.controller.restart().resume();
        TextView field = app.activity.findViewById(R.id.delivery_areas_postcode);
        assertEquals("2", field.getText().toString());

        app.type(R.id.delivery_areas_postcode, "22");
        // Waits for the second search, then settles so any extra request would have arrived:
        // exactly one request per edit, in order.
        app.waitUntil(() -> asked.size() > 1, "the search");
        app.settle();
        assertEquals(Arrays.asList("2", "22"), asked);
        // The list must still have exactly one item decoration after the screen came back, not a
        // second one.
        assertEquals(1, app.activity.<RecyclerView>findViewById(R.id.delivery_areas_list).getItemDecorationCount());
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void postcodeSearchKeepsHistoryClearsAndFindsMyPosition() throws Exception {
        AppDriver app = openDeliveryInput();
        pickPostcode(app, "220", "2200");
        app.click(R.id.deliveryPostcodeTv);
        DeliveryAreasFragment areas = app.waitForScreen(DeliveryAreasFragment.class);
        TextView field = app.activity.findViewById(R.id.delivery_areas_postcode);
        assertEquals("2200", field.getText().toString());

        app.click(R.id.deliavery_areas_clear_postcode_button);
        assertEquals("", field.getText().toString());
        // The emptied field shows the search history, where the 2200 picked earlier comes first.
        app.waitUntil(() -> "2200".equals(row(app, 0)), "the history");

        Address here = new Address(Locale.getDefault());
        here.setLatitude(55.704);
        here.setLongitude(12.58);
        here.setPostalCode("2100");
        // The geocoder's postal code 2100 fills the field and is searched.
        useMyPosition(app, areas, here);
        assertEquals("2100", field.getText().toString());
        app.waitUntil(() -> "2100".equals(row(app, 0)), "the search");
        app.activity.<RecyclerView>findViewById(R.id.delivery_areas_list).getChildAt(0).performClick();
        app.waitForScreen(DeliveryInputFragment.class);
        continueWhenChecked(app);
        app.waitForScreen(SelectDishesFragment.class);
        // The postcode just continued with is now the newest entry in the saved history.
        assertEquals("2100", DeliveryHistoryHelper.getPostcodes(app.activity).get(0));
    }

    @Test
    public void addressWithoutStreetNumberIsTakenOnContinueAndCheckedAgainstTheZones() throws IOException {
        AppDriver app = openDeliveryInputInZoneMode();
        app.type(R.id.delivery_areas_addresses, "Norrebrogade");
        app.click("Norrebrogade, 2200");
        app.waitForText("Please enter your street number");
        // A result without a street number asks for one; "(Continue)" accepts the address as it
        // is.
        app.click("(Continue)");

        app.waitForScreen(DeliveryInputFragment.class);
        continueWhenChecked(app);
        app.waitForScreen(SelectRestaurantFragment.class);
        // 2.9 km from Vesterbro (zone 4 km) and near Norrebro; Frederiksberg takes no deliveries
        assertEquals(2, application().getRestaurantList().size());
        // The newest saved address carries the place id that the store gave the picked suggestion.
        assertEquals("pl-3", DeliveryHistoryHelper.getAddresses(app.activity).get(0).getPlaceId());
    }

    @Test
    public void addressSearchAsksForTheNewestTextOnlyAndAFailedSearchFindsNothing() throws IOException {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        AppDriver app = openDeliveryInputInZoneMode(new BackendStore(zoneSeed()) {
            @Override
            public JsonElement addressAutocomplete(long familyId, String term) {
                // what this test types; an earlier test's search may still arrive here
                if (Arrays.asList("Norrebrogade 1", "Strandvejen 3").contains(term)) {
                    asked.add(term);
                }
                if (term.equals("Nowhere")) {
                    throw new IllegalStateException("the address search is down");
                }
                return super.addressAutocomplete(familyId, term);
            }
        });
        app.type(R.id.delivery_areas_addresses, "Norrebrogade 1");
        app.waitForText("Norrebrogade 150");
        app.type(R.id.delivery_areas_addresses, "Strandvejen 3");
        app.waitForText("Strandvejen 300");
        app.settle();
        // Each edit is searched; the recorded list shows that only the two full terms reached the
        // store, once each.
        assertEquals(Arrays.asList("Norrebrogade 1", "Strandvejen 3"), asked);

        app.type(R.id.delivery_areas_addresses, "Nowhere");
        // The store throws for this term, and the failed search ends in the can't-find view.
        app.waitUntil(() -> app.activity.findViewById(R.id.delivery_addresses_cant_find).isShown(), "nothing found");
    }

    @Test
    public void addressOutOfRangeShowsTheDistancesAndOffersCollection() throws IOException {
        AppDriver app = openDeliveryInputInZoneMode();
        app.type(R.id.delivery_areas_addresses, "Strandvejen");
        app.click("Strandvejen 300");

        app.waitForScreen(DeliveryInputFragment.class);
        app.waitForText("This address is too far away for delivery.");
        app.click("How far do we deliver?");
        app.waitForText("Maximum delivery distance: 6.0");
        app.waitForText("Your distance: 7.8 km");
        // 7.8 km is beyond the 6.0 maximum, so continue stays disabled and collection is offered
        // instead.
        assertFalse(app.activity.findViewById(R.id.continueBtn).isEnabled());
        app.waitForText("Choose collection");
    }

    private static void logIn() {
        Context context = RuntimeEnvironment.getApplication();
        ProfileUtils.saveUserByUserLogin2Response(context, NetworkService.getInstance(context)
                .loginV2(new LoginV2RequestBean("demo@example.com", "demo1234", 1)).toBlocking().first(), true, false);
    }

    @Test
    public void checkoutToAPostcodeWithoutDeliveryShowsExamplesAndSwitchesToCollection() throws IOException {
        // No serve here: the login and the whole flow go to the shared back end.
        AppDriver.backend();
        logIn();
        // The profile's postcode 2200 is checked on the way in.
        AppDriver app = openDeliveryInput();
        // Continue becomes enabled once the profile's postcode has been checked; nothing is
        // picked.
        continueWhenChecked(app);
        app.click("Burgers");
        app.click("Veggie burger");
        app.click("Veggie burger");
        app.click(R.id.bottom_shopping_basket_rl);
        app.waitForScreen(OrderOverviewFragment.class);
        app.click(R.id.order_overview_continue_btn);
        app.waitForScreen(ContactInformationFragment.class);
        // 2920 has no delivery, as the earlier postcode test showed, so validation leads to the
        // no-match screen.
        app.type(R.id.delivery_address_postcode_et, "2920");
        app.click(R.id.delivery_address_validate_tv);

        app.waitForScreen(ZipCodeNoMatchFragment.class);
        // the postcodes of the chosen restaurant's active delivery prices, in their order
        List<String> delivered = new ArrayList<>();
        // The expected examples are rebuilt from the seed: for the chosen restaurant, the zip code
        // of each active delivery price, in seed order, leaving inactive prices out.
        for (JsonElement restaurant : BackendStore.readSeed().getAsJsonArray("restaurants")) {
            if (restaurant.getAsJsonObject().get("restaurantId").getAsLong() == application().getRestaurantBean().getId()) {
                for (JsonElement price : restaurant.getAsJsonObject().getAsJsonArray("deliveryPrices")) {
                    if (price.getAsJsonObject().get("isActive").getAsBoolean()) {
                        delivered.add(price.getAsJsonObject().get("zipCode").getAsString());
                    }
                }
            }
        }
        // Guards against an empty expectation matching an empty view.
        assertFalse(delivered.isEmpty());
        assertEquals(String.join(", ", delivered),
                ((TextView) app.activity.findViewById(R.id.zip_code_no_match_zip_code_examples)).getText().toString());
        app.click("Got it");
        app.waitForScreen(OrderOverviewFragment.class);
        // "Got it" switches the order to collection and returns to the overview.
        assertTrue(application().isWantTakeaway());
        assertFalse(application().isWantDelivery());
    }
}
