/*
 * Runs the app's start under Robolectric against a stub back end, reaching it through AppDriver
 * and reading what the app stored through the IWaiterApplication singleton and the views on
 * screen. Tests that need other data call serve. It starts a BackendServer on a free port with an
 * edited seed, points the "jalnetro.server" system property at it and records how to stop it. The
 * property must be set before the app is launched, because only later requests go to the new
 * address. tearDown points the property back at the shared back end's base URL and then runs every
 * recorded stop.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start from the launcher: splash and customization, MainActivity with its drawer, the
 * start screen, the update prompt and the device registration.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Cleanup actions for the servers a test starts, run by tearDown. JUnit makes a new instance
     * for each test, so the list only ever holds the current test's servers.
     */
    private final List<Runnable> stops = new ArrayList<>();

    @After
    public void tearDown() {
        // Restored before the stops run, so the next test always finds the property naming the
        // shared back end, whichever server this test used.
        System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
        stops.forEach(Runnable::run);
    }

    /**
     * The app's singleton, where the screens store what the tests read: customization, family
     * name, restaurant list, fragment ids and flags.
     */
    private static IWaiterApplication application() {
        return IWaiterApplication.getInstance();
    }

    /** A back end of this test's own, with the given data, in place of the shared one. */
    private BackendStore serve(JsonObject seed) throws IOException {
        // The shared back end is obtained before the property is overwritten; tearDown later
        // restores the property to its base URL.
        AppDriver.backend();
        // Port 0 lets the system pick a free port, so a test's own server never collides with the
        // shared one; callers edit the seed before this call.
        BackendServer server = BackendServer.start(0, new BackendStore(seed));
        stops.add(server::stop);
        System.setProperty("jalnetro.server", server.getBaseUrl());
        return server.getStore();
    }

    private static Intent nextActivity(SplashScreenActivity splash) {
        Intent[] next = new Intent[1];
        // A one-element array carries the intent out of the lambda, which cannot assign a local;
        // the condition is polled until the splash has started an activity, and that intent is
        // kept.
        new AppDriver().waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, "MainActivity started");
        return next[0];
    }

    private static String text(AppDriver app, int id) {
        // Reads the current text of a view in the running activity; the cast is unchecked, so the
        // id must name a TextView.
        return app.activity.<TextView>findViewById(id).getText().toString();
    }

    /** The start screen once the family's restaurants have arrived. */
    private static void waitForStartScreen(AppDriver app) {
        app.waitForScreen(DeliveryCollectionFirstFragment.class);
        // The fragment appears before its data; the info text stays empty until the family's
        // restaurants have arrived, so tests wait for it before reading times or clicking.
        app.waitUntil(() -> !text(app, R.id.deliveryInfoTv).isEmpty(), "the family's restaurants");
    }

    private static void openDrawer(AppDriver app) {
        // false opens the drawer without animation, so it is open at once; idle then runs the
        // main-thread work that opening queued.
        app.activity.getDrawer().getDrawerLayout().openDrawer(GravityCompat.START, false);
        app.idle();
    }

    @Test
    public void splashAppliesTheFamilyCustomizationAndOpensMain() {
        // The shared back end with the unchanged seed is used; the splash reads the family's
        // customization from it.
        AppDriver.backend();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = nextActivity(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#FFFFFF", application().getAppCustomizationBean().getFontColor());
        GradientDrawable background = (GradientDrawable) splash.findViewById(R.id.parent_rl).getBackground();
        // The seed's customization gives white text and a two-colour gradient on the splash's root
        // view; assertArrayEquals also checks the order of the two colours.
        assertArrayEquals(new int[]{Color.parseColor("#B71C1C"), Color.parseColor("#E57373")}, background.getColors());
    }

    @Test
    public void roundIconsInAnotherColourAndABackgroundImageThatFailsToLoad() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        // The first family's customization object is edited in place in the parsed seed, before
        // the seed is served.
        JsonObject customization = seed.getAsJsonArray("families").get(0).getAsJsonObject().getAsJsonObject("customization");
        customization.addProperty("fontColor", "#FFC107");
        // A file name under the shared back end's URL that it has no file for, so loading this
        // background image fails.
        customization.addProperty("backgroundImage", AppDriver.backend().getBaseUrl() + "no-such-image.png");
        serve(seed);
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        // the loads fail with no error image; the screen keeps its background
        app.settle();

        ImageButton delivery = app.activity.findViewById(R.id.deliveryIb);
        // The check is on the resource the delivery button's drawable was created from, after the
        // failed loads have settled.
        assertEquals(R.drawable.custom_square_white_delivery_btn, shadowOf(delivery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void splashGoesOnToMainWhenTheBackEndIsUnreachable() throws IOException {
        AppDriver.backend();
        int closedPort;
        // Binding port 0 gets a free port, and try-with-resources closes the socket right away, so
        // nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("jalnetro.server", "http://localhost:" + closedPort + "/api/");
        Intent next = nextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());

        // With no answer the splash stores no customization, and it still starts MainActivity.
        assertNull(application().getAppCustomizationBean());
        AppDriver app = new AppDriver();
        // MainActivity is built with the intent the splash started, so it starts as it would after
        // the splash, and it reaches the start screen without customization.
        app.activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        app.waitForScreen(DeliveryCollectionFirstFragment.class);
    }

    @Test
    public void drawerOffersFiveScreensAndProfileAsksALoggedOutUserToLogIn() {
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        openDrawer(app);
        for (String item : new String[]{"Order now", "Profile", "My orders", "Favourites", "Settings"}) {
            app.waitForText(item);
        }

        app.click("Profile");
        app.waitForScreen(UserLoginFragment.class);
        assertEquals(9, application().getNextFragmentId());
        assertEquals(1, application().getPreviousFragmentId());
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheApp() {
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        openDrawer(app);

        // The first back only closes the drawer, so the activity keeps running; only the second
        // back finishes it.
        app.back();
        app.settle();
        // The host draws no frames; the frame's computeScroll ends the closing slide.
        app.activity.getDrawer().getDrawerLayout().computeScroll();
        app.idle();
        assertFalse(app.activity.getDrawer().isDrawerOpen());
        assertFalse(app.activity.isFinishing());
        app.back();
        assertTrue(app.activity.isFinishing());
    }

    /**
     * Only the short break: MainActivity reads System.currentTimeMillis(), which the host's clock
     * does not move (it is not instrumented here), so two hours cannot pass in a test.
     */
    @Test
    public void aShortStopKeepsMainAsItWas() {
        AppDriver.backend();
        // setup runs create, start and resume; stop and restart follow without a destroy, as when
        // the user leaves briefly and comes back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = main.get();

        main.pause().stop();
        main.restart().resume();
        // Runs whatever the resume queued on the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame: the controller still holds the instance created first, not a new one.
        assertSame(first, main.get());
    }

    @Test
    public void startScreenShowsTheFamilyAndDeliveryLeadsToTheDeliveryInput() {
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        assertEquals("Jalnetro", application().getFamilyName());
        // Only the prefix of the delivery info is checked here; the exact minutes are checked in
        // the one-restaurant test.
        assertTrue(text(app, R.id.deliveryInfoTv).startsWith("approx. "));

        app.click("DELIVERY");
        app.waitForScreen(DeliveryInputFragment.class);
        // Frederiksberg (103) takes no deliveries.
        assertEquals(2, application().getRestaurantList().size());
    }

    @Test
    public void collectionFromSeveralRestaurantsOpensTheRestaurantList() {
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        app.click("COLLECTION");

        app.waitForScreen(SelectRestaurantFragment.class);
        // Collection keeps all three of the seed's restaurants and marks the order as takeaway.
        assertEquals(3, application().getRestaurantList().size());
        assertTrue(application().isWantTakeaway());
    }

    @Test
    public void oneRestaurantShowsItsTimesAndCollectionOpensItsMenu() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        JsonArray restaurants = seed.getAsJsonArray("restaurants");
        while (restaurants.size() > 1) restaurants.remove(1);
        serve(seed);
        AppDriver app = AppDriver.launch();
        waitForStartScreen(app);
        assertEquals("approx. 40 min", text(app, R.id.deliveryInfoTv));
        assertEquals("approx. 20 min", text(app, R.id.collectionInfoTv));

        app.click("COLLECTION");
        app.waitForScreen(SelectDishesFragment.class);
        assertEquals(101, application().getRestaurantBean().getId());
    }

    @Test
    public void newerVersionOffersTheUpdateWithContinue() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        // Only latestAppVersion changes; the update screen then offers Continue, which leads on to
        // the restaurant list.
        seed.addProperty("latestAppVersion", "6.18.0");
        serve(seed);
        AppDriver app = AppDriver.launch();
        app.waitForScreen(UpdateFragment.class);

        app.click("Continue");
        app.waitForScreen(SelectRestaurantFragment.class);
    }

    @Test
    public void versionBelowTheMinimumForcesTheUpdate() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        // With minAppVersion raised, the update screen hides Continue, back leaves the app, and
        // the app keeps the flag that asks for the update request again.
        seed.addProperty("minAppVersion", "6.18.0");
        serve(seed);
        AppDriver app = AppDriver.launch();
        app.waitForScreen(UpdateFragment.class);
        assertFalse(app.activity.findViewById(R.id.update_fragment_continue_tv).isShown());

        app.back();
        assertTrue(app.activity.isFinishing());
        assertTrue(application().isNeedMakeUpdateRequest());
    }

    @Test
    public void firstOpenSendsThePushTokenOnce() throws IOException {
        // A fresh store, so deviceTokens counts exactly the tokens that this test's launches send.
        BackendStore store = serve(BackendStore.readSeed());
        waitForStartScreen(AppDriver.launch());
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The map from token to number of sends must hold this token alone, sent once.
        assertEquals(Collections.singletonMap(token, 1L), store.deviceTokens());

        // A second fresh store and a second launch in the same test: the token was already sent,
        // so this store receives nothing.
        BackendStore later = serve(BackendStore.readSeed());
        waitForStartScreen(AppDriver.launch());
        assertTrue(later.deviceTokens().isEmpty());
    }

    /** The back-end replacement has no failure switch, so a server of the test's own answers 500. */
    @Test
    public void bundleIdUpdateIsSentAgainAfterAServerError() throws IOException {
        AppDriver.backend();
        // Marks the app as opened before, so this launch takes the path for a returning user.
        ProfileUtils.setIsFirstTimeOpen(RuntimeEnvironment.getApplication(), false);
        HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0);
        failing.createContext("/", exchange -> {
            // Status 500 with length -1 sends no body; every path on this server fails the same
            // way.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Registered in stops, so tearDown stops this server even when an assertion fails.
        stops.add(() -> failing.stop(0));
        System.setProperty("jalnetro.server", "http://localhost:" + failing.getAddress().getPort() + "/api/");

        AppDriver app = AppDriver.launch();
        // The failure shows as a toast. The property is switched to the working back end only
        // after that, so the start screen can load only through a request sent again after the
        // error.
        app.waitUntil(() -> ShadowToast.getLatestToast() != null, "the error message");
        System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
        waitForStartScreen(app);
    }
}
