/*
 * Robolectric tests that drive the app through AppDriver against a stub backend and check the
 * screens it shows. Tests that need other data edit a copy of the seed, start their own
 * BackendServer on it and point the app at it through the jalnetro.server system property.
 * tearDown points that property back at the shared backend and stops the test's server. The rule
 * tests at the end skip the screens: they build beans from seed JSON with Gson, or fetch them
 * through NetworkService, and call RestaurantUtils, the beans and PriceUtils directly. Those calls
 * take times as multiples of H.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fragment.AllergyInfoFragment;
import com.jalnetro.jalnetro.fragment.OrderOverviewFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * From the restaurant list to the menu, its search and basket, a dish with addons, restaurant and
 * allergy info and the loyalty promo code; then the opening-hours, addon and basket rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * One hour in milliseconds. The rule tests use H as 01:00, 3 * H as 03:00 and 17 * H as 17:00,
     * and 25 * H and 27 * H for an hour a day later.
     */
    private static final int H = 3600 * 1000;

    /**
     * Server started by serve for one test only; it stays null when a test uses the shared
     * backend, and then tearDown does nothing.
     */
    private BackendServer own;

    @After
    public void tearDown() {
        if (own != null) {
            // The property is pointed back at the shared backend before this server stops, so a
            // later test never reaches a stopped address.
            System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
            own.stop();
        }
    }

    private static IWaiterApplication application() {
        return IWaiterApplication.getInstance();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private void serve(JsonObject seed) throws IOException {
        AppDriver.backend();
        // Serves the edited seed; the tests call serve before launching the app, so the app's
        // first requests already go to this server.
        own = BackendServer.start(0, new BackendStore(seed));
        System.setProperty("jalnetro.server", own.getBaseUrl());
    }

    private static JsonObject restaurant(JsonObject seed, long id) {
        // Linear search by restaurantId. The returned object is the element inside the seed, so
        // edits to it change the seed that is served or parsed afterwards.
        for (JsonElement e : seed.getAsJsonArray("restaurants")) {
            if (e.getAsJsonObject().get("restaurantId").getAsLong() == id) return e.getAsJsonObject();
        }
        // A missing id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    /** Open every day around the clock, orders taken to the end. */
    private static void aroundTheClock(JsonObject r) {
        for (JsonElement e : r.getAsJsonArray("openTime")) {
            // Every openTime entry is changed, including days the seed marks as closed.
            e.getAsJsonObject().addProperty("isClosed", false);
            e.getAsJsonObject().addProperty("openHourFrom", "00:00:00");
            e.getAsJsonObject().addProperty("openHourTo", "00:00:00");
        }
        // Delivery hours and the last take-away and delivery cut-offs get the same treatment as
        // the opening hours, so neither order type ends early.
        r.addProperty("deliveryTimeFrom", "00:00:00");
        r.addProperty("deliveryTimeTo", "00:00:00");
        r.addProperty("lastTakeAwayTime", 0);
        r.addProperty("lastDeliveryTime", 0);
    }

    /** A temporary closing from a day before now to a day after. */
    private static void closing(JsonObject r, int fromDays, int toDays) {
        JsonObject closing = new JsonObject();
        // withNano(0) drops fractions of a second from the timestamp. For example, closing(r, -1,
        // 1) spans from this moment yesterday to this moment tomorrow, and closing(r, -2, -1) lies
        // wholly in the past.
        closing.addProperty("closedFrom", LocalDateTime.now().plusDays(fromDays).withNano(0).toString());
        closing.addProperty("closedTo", LocalDateTime.now().plusDays(toDays).withNano(0).toString());
        JsonArray closings = new JsonArray();
        closings.add(closing);
        // Replaces any temporaryClosing array the restaurant had with this single entry.
        r.add("temporaryClosing", closings);
    }

    private static JsonObject germanSeed() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        // Restaurant 101 is the one listed as Jalnetro Norrebro, so the tests that serve this seed
        // open a German restaurant.
        restaurant(seed, 101).getAsJsonObject("country").addProperty("code", "DE");
        return seed;
    }

    private static AppDriver openList() {
        AppDriver app = AppDriver.launch();
        // Waits until the restaurant list has loaded before choosing collection, so the list
        // screen has rows to show.
        app.waitUntil(() -> application().getRestaurantList() != null, "the family's restaurants");
        app.click("COLLECTION");
        app.waitForScreen(SelectRestaurantFragment.class);
        return app;
    }

    private static AppDriver openMenu(String restaurant) {
        AppDriver app = openList();
        app.click(restaurant);
        app.waitForScreen(SelectDishesFragment.class);
        // The Pizza category only appears once the menu has loaded, so callers can click dishes
        // right away.
        app.waitForText("Pizza");
        return app;
    }

    /** Name and status of each row, scrolling to it. */
    private static List<String> rows(AppDriver app) {
        // The RecyclerView binds only rows near the screen, so each position is scrolled to and
        // waited for before its holder is read.
        RecyclerView list = app.activity.findViewById(R.id.restaurantsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            app.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, "row " + position);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // Each entry reads "name: status", for example "Jalnetro Norrebro: Closed".
            rows.add(((TextView) row.findViewById(R.id.restaurant_name_tv)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.restaurant_status_tv)).getText());
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown view of a dialog whose text is exactly the given one. */
    private static TextView find(View view, String text) {
        // A hidden view returns null before its children are searched, so text inside hidden parts
        // never matches.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search, so the first match in child order wins.
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(AppDriver app, View root, String text) {
        // Waits for the text before clicking, because dialog rows can appear only after an earlier
        // tap.
        app.waitUntil(() -> find(root, text) != null, "'" + text + "' in the dialog");
        find(root, text).performClick();
        app.idle();
    }

    private static View dialogView(AppDriver app, String tag) {
        // The fragment can be attached before its view exists, so both are waited for before
        // requireView.
        app.waitUntil(() -> app.activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && app.activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, tag);
        return app.activity.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static boolean dialogShown(AppDriver app, String tag) {
        DialogFragment dialog = (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(tag);
        // False when the fragment is gone, has no dialog, or its dialog is no longer showing.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @Test
    public void restaurantListPutsClosedLastAndOffersTheNearestWhenTheLocationIsKnown() throws Exception {
        JsonObject seed = BackendStore.readSeed();
        // All three restaurants get all-day hours, so only the temporary closing below decides who
        // is closed.
        for (long id = 101; id <= 103; id++) aroundTheClock(restaurant(seed, id));
        // Restaurant 101, Norrebro, is closed from yesterday to tomorrow, and the expected list
        // puts it after the two open ones.
        closing(restaurant(seed, 101), -1, 1);
        serve(seed);
        AppDriver app = openList();
        app.waitForText("Jalnetro Vesterbro");
        assertEquals(Arrays.asList("Jalnetro Vesterbro: Taking orders", "Jalnetro Frederiksberg: Taking orders",
                "Jalnetro Norrebro: Closed"), rows(app));

        // A fix near Frederiksberg as the location client hands it on; the host has no location
        // services, so the screen's steps for it are called here.
        SelectRestaurantFragment screen = app.waitForScreen(SelectRestaurantFragment.class);
        Location here = new Location("fused");
        here.setLatitude(55.6785);
        here.setLongitude(12.539);
        // Both methods are private, so reflection with setAccessible reaches them.
        Method update = SelectRestaurantFragment.class.getDeclaredMethod("updateRestaurantList", ArrayList.class, Location.class);
        Method prompt = SelectRestaurantFragment.class.getDeclaredMethod("showNearestRestaurantMessage", ArrayList.class);
        update.setAccessible(true);
        prompt.setAccessible(true);
        // Re-sorts the list by distance from the fix, after which Frederiksberg heads the rows.
        update.invoke(screen, application().getRestaurantList(), here);
        prompt.invoke(screen, application().getRestaurantList());
        app.idle();
        assertTrue(rows(app).get(0).startsWith("Jalnetro Frederiksberg: "));
        // The nearest-restaurant prompt is an AlertDialog; ShadowDialog returns the latest dialog
        // shown.
        AlertDialog nearest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you near Jalnetro Frederiksberg ?", ((TextView) nearest.findViewById(android.R.id.message)).getText().toString());
        // Accepting the prompt opens the menu of restaurant 103, Frederiksberg.
        nearest.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.waitForScreen(SelectDishesFragment.class);
        assertEquals(103, application().getRestaurantBean().getId());
    }

    @Test
    public void menuShowsStatusDeliveryPriceSearchAndTheBasket() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        aroundTheClock(restaurant(seed, 101));
        serve(seed);
        AppDriver app = openMenu("Jalnetro Norrebro");
        app.waitForText("Collection: open");
        app.waitForText("Delivery: open");
        assertEquals(View.GONE, app.activity.findViewById(R.id.allergen_expand_collapse_container).getVisibility());

        app.type(R.id.search_menu_et, "cola");
        // Both conditions are needed: the match appears and a non-matching dish disappears.
        app.waitUntil(() -> app.findText("Cola 0.5 l") != null && app.findText("Water") == null, "the search");
        app.type(R.id.search_menu_et, "sushi");
        // A term with no matching dish shows the empty view instead of the list.
        app.waitUntil(() -> app.activity.findViewById(R.id.empty_view).isShown(), "the empty state");
        // Clearing the search brings the full menu back, so the Burgers category can be clicked.
        app.type(R.id.search_menu_et, "");
        app.click("Burgers");
        app.click("Veggie burger");
        app.click("Veggie burger");
        app.waitForText("2x");
        // 2 x 79 less the category's 10 %
        app.waitForText("2 in basket · 142.20 kr.");
        // The toolbar badge shows the item count, not the line count.
        assertEquals("2", app.activity.getNumberOfItems().getText().toString());

        app.click("More info");
        app.waitForText("Open today 00:00 - 00:00");
        // The lowest of the restaurant's delivery fees
        app.waitForText("Delivery from 25.00 kr.");
        app.click(R.id.bottom_shopping_basket_rl);
        app.waitForScreen(OrderOverviewFragment.class);
    }

    @Test
    public void pizzaWalksSizeThenToppingsPricedAtTheSizeAndTheBackEndTakesTheOrder() {
        AppDriver app = openMenu("Jalnetro Norrebro");
        app.click("Pizza");
        app.click("Margherita");
        String tag = "SelectAddonDialogFragment";
        // The dialog walks the addon groups one at a time; "1 of 2" is the size step of two steps.
        View dialog = dialogView(app, tag);
        assertEquals("1 of 2", text(dialog, R.id.counter_tv));
        // Adding before the required size is chosen only shows a toast and keeps the dialog on
        // step 1.
        dialog.findViewById(R.id.menu_add_addons_btn).performClick();
        app.idle();
        assertEquals("Please make a choice first", ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 2", text(dialog, R.id.counter_tv));

        tap(app, dialog, "Normal");
        assertEquals("2 of 2", text(dialog, R.id.counter_tv));
        // The Normal size sets the dish price to 75.00, and the toppings are then offered at that
        // size's price of 10.00.
        assertEquals("75.00 kr.", text(dialog, R.id.item_price));
        assertNotNull(find(dialog, "10.00 kr."));
        tap(app, dialog, "Extra cheese");
        assertEquals("85.00 kr.", text(dialog, R.id.item_price));
        // Back to the size: another choice replaces the first and prices the toppings anew.
        dialog.findViewById(R.id.select_one_title_cv).performClick();
        app.idle();
        // Worked: the Family size costs 115.00, and Extra cheese at that size costs 15.00, so the
        // total is 130.00.
        tap(app, dialog, "Family");
        assertEquals("130.00 kr.", text(dialog, R.id.item_price));
        assertNotNull(find(dialog, "15.00 kr."));

        dialog.findViewById(R.id.menu_add_addons_btn).performClick();
        app.idle();
        // Adding closes the dialog, and the basket bar then shows the single pizza.
        app.waitUntil(() -> !dialogShown(app, tag), "the dialog to close");
        app.waitForText("1 in basket · 130.00 kr.");

        // Logs the demo user in through the login V2 call and stores the profile, so the order
        // built below has a user.
        ProfileUtils.saveUserByUserLogin2Response(context(), NetworkService.getInstance(context())
                .loginV2(new LoginV2RequestBean("demo@example.com", "demo1234", 1)).toBlocking().first(), true, false);
        // Builds an order from the current basket with cash as payment method 3; the backend
        // accepting it returns an order id.
        assertNotNull(NetworkService.getInstance(context()).createOrder(OrderUtils.createNewOrderBean(context(), null,
                new PaymentMethod(3, "Cash", 0.0), 0.0, null)).toBlocking().first().getOrderId());
    }

    @Test
    public void restaurantInfoShowsHoursPhoneOwnerAndSupportNumber() throws IOException {
        // Serves the German seed, which changes only restaurant 101's country code.
        serve(germanSeed());
        AppDriver app = openMenu("Jalnetro Norrebro");
        app.click(R.id.restaurant_info_ll);
        app.waitForScreen(RestaurantInfoFragment.class);
        app.waitForText("+4570100101");
        app.waitForText("owner@example.com");
        app.waitForText("00:00:00 - 23:59:00");
        app.waitForText("To cancel or change your order, call +490000000000");
        // Back returns to the menu from the info screen.
        app.back();
        app.waitForScreen(SelectDishesFragment.class);
    }

    @Test
    public void allergyInfoOpensFromTheMenuOfAGermanRestaurant() throws IOException {
        serve(germanSeed());
        AppDriver app = openMenu("Jalnetro Norrebro");
        app.click("More info");
        app.click("Allergen information");
        app.waitForScreen(AllergyInfoFragment.class);
        // The German allergen text appears once the restaurant's country code is DE.
        app.waitForText("für glutenhaltiges Getreide");
        // The close view returns to the menu, not to the restaurant list.
        app.click(R.id.closeView);
        app.waitForScreen(SelectDishesFragment.class);
    }

    @Test
    public void loyaltyDialogAppliesItsPromoCodeToTheBasket() {
        AppDriver app = openMenu("Jalnetro Norrebro");
        app.click("Burgers");
        app.click("Veggie burger");
        app.click("Veggie burger");
        app.waitForText("2 in basket · 142.20 kr.");
        // The discount message opens the loyalty dialog with its promo code.
        app.click(R.id.restaurant_menu_discount_message);
        View dialog = dialogView(app, "LoyaltyFragment");
        assertEquals("WELCOME10", text(dialog, R.id.promoCodeTv));
        // The first press sends the promo code check; the second, after the response arrives,
        // applies the code.
        dialog.findViewById(R.id.applyContinueBtn).performClick();
        app.waitUntil(() -> application().getPromoCodeResponse() != null, "the promo code check");
        dialog.findViewById(R.id.applyContinueBtn).performClick();
        app.idle();
        // 142.20 less 10 %
        app.waitForText("2 in basket · 127.98 kr.");
        // Once the code is applied, the discount message no longer opens the dialog.
        assertFalse(app.activity.findViewById(R.id.restaurant_menu_discount_message).isClickable());
    }

    // Rules //////////////////////////////////////////////////////////////////////////////////

    /** A restaurant of the seed as the app reads it; 103 is open 16:00-02:00 every day. */
    private static RestaurantBean bean(JsonObject r) {
        // Gson maps the seed JSON straight onto the bean, the same fields the app reads from the
        // backend.
        return new Gson().fromJson(r, RestaurantBean.class);
    }

    @Test
    public void shiftPastMidnightRunsIntoTheNextDay() throws IOException {
        RestaurantBean r = bean(restaurant(BackendStore.readSeed(), 103));
        Context c = context();
        // Worked against 16:00-02:00: 01:00 falls in yesterday's shift, so open; 03:00 is between
        // shifts, so closed; 17:00 is open; 01:00 of the next day is open and 03:00 of it is
        // closed.
        assertFalse(RestaurantUtils.isRestaurantClosed(r, c, H));
        assertTrue(RestaurantUtils.isRestaurantClosed(r, c, 3 * H));
        assertFalse(RestaurantUtils.isRestaurantClosed(r, c, 17 * H));
        assertFalse(RestaurantUtils.isRestaurantClosed(r, c, 25 * H));
        assertTrue(RestaurantUtils.isRestaurantClosed(r, c, 27 * H));
        // At 01:00 yesterday's shift still takes orders; at 03:00 today's opens later.
        assertTrue(RestaurantUtils.isCollectionAvailableNow(r, c, H));
        // At 01:00 collection is available now, so nothing counts as opening later; at 17:00 it is
        // already open.
        assertFalse(RestaurantUtils.checkIsTakeAwayOpenLater(r, c, H));
        assertTrue(RestaurantUtils.checkIsTakeAwayOpenLater(r, c, 3 * H));
        assertFalse(RestaurantUtils.checkIsTakeAwayOpenLater(r, c, 17 * H));
    }

    @Test
    public void closedYesterdayOrTemporarilyClosedStopsOrders() throws IOException {
        JsonObject seed = BackendStore.readSeed();
        JsonObject r = restaurant(seed, 103);
        // openTime is indexed from Monday as 0, and getDayOfWeek gives Monday as 1 to Sunday as 7,
        // so yesterday is (day − 2) mod 7, written as (day + 5) % 7. For example, on a Monday (1)
        // this gives 6, Sunday.
        int yesterday = (LocalDate.now().getDayOfWeek().getValue() + 5) % 7;
        r.getAsJsonArray("openTime").get(yesterday).getAsJsonObject().addProperty("isClosed", true);
        RestaurantBean noRunOver = bean(r);
        // With yesterday closed, nothing runs past midnight, so 01:00 is closed and today's 16:00
        // opening still lies ahead.
        assertTrue(RestaurantUtils.isRestaurantClosed(noRunOver, context(), H));
        assertTrue(RestaurantUtils.checkIsTakeAwayOpenLater(noRunOver, context(), H));

        closing(r, -1, 1);
        RestaurantBean closed = bean(r);
        // A closing from yesterday to tomorrow covers now, so 17:00, normally open, is closed.
        assertTrue(RestaurantUtils.isRestaurantOnVacation(closed));
        assertFalse(RestaurantUtils.isCollectionAvailableNow(closed, context(), 17 * H));
        assertTrue(RestaurantUtils.isRestaurantClosed(closed, context(), 17 * H));
        closing(r, -2, -1);
        // A closing that ended yesterday no longer blocks collection at 17:00.
        assertTrue(RestaurantUtils.isCollectionAvailableNow(bean(r), context(), 17 * H));
    }

    @Test
    public void closedTodayIsOpenWhileYesterdaysShiftRunsPastMidnight() throws IOException {
        JsonObject r = restaurant(BackendStore.readSeed(), 103);
        int day = LocalDate.now().getDayOfWeek().getValue();
        JsonArray week = r.getAsJsonArray("openTime");
        // Index day − 1 is today. For example, on a Wednesday (3) today is index 2, and (day + 4)
        // % 7 gives 0, Monday, the day before yesterday.
        week.get(day - 1).getAsJsonObject().addProperty("isClosed", true);
        // the day before yesterday closes before midnight; yesterday runs to 02:00 today
        week.get((day + 4) % 7).getAsJsonObject().addProperty("openHourTo", "22:00:00");
        // Null at 01:00, while yesterday's shift still runs even though today is marked closed; a
        // result at 03:00, after that shift ends.
        assertNull(bean(r).checkOpenCloseRestaurant(context(), H));
        assertNotNull(bean(r).checkOpenCloseRestaurant(context(), 3 * H));
    }

    @Test
    public void addonGroupsSortSizesFirstThenByOrderAndNullGroupsAreSkipped() {
        Gson gson = new Gson();
        MenuAddonBean toppings = gson.fromJson("{\"title\":\"Toppings\",\"orderBy\":2,\"isPriceLevelOne\":false}", MenuAddonBean.class);
        MenuAddonBean size = gson.fromJson("{\"title\":\"Size\",\"orderBy\":3,\"isPriceLevelOne\":true}", MenuAddonBean.class);
        MenuAddonBean crust = gson.fromJson("{\"title\":\"Crust\",\"orderBy\":1,\"isPriceLevelOne\":true}", MenuAddonBean.class);
        List<MenuAddonBean> groups = new ArrayList<>(Arrays.asList(toppings, size, crust));
        // Groups with isPriceLevelOne sort first, and each part is ordered by orderBy: crust (1)
        // and size (3), then toppings.
        Collections.sort(groups);
        assertEquals(Arrays.asList(crust, size, toppings), groups);

        String group = "{\"orderBy\":1,\"isPriceLevelOne\":false,\"restaurantMenuAddonItems\":[{\"title\":\"Ham\"}]}";
        // The null group is skipped, so only Ham is counted; the same holds for a category's addon
        // groups below.
        assertEquals(1, gson.fromJson("{\"addons\":[null," + group + "]}", MenuItemBean.class).getAllAddonItems().size());
        assertEquals(1, gson.fromJson("{\"restaurantMenuAddons\":[null," + group + "]}", MenuCategoryBean.class).getAllAddonItems().size());
    }

    @Test
    public void aDishReadBackFromItsSerializedFormCanBeOrdered() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the dish with Java serialization and reads it back, so the order below runs on
        // the deserialized copy.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(dish(101, 10122));
        }
        MenuItemBean burger = (MenuItemBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        burger.addItemWithAddon(2, null);
        assertEquals(2, burger.getQuantity());
    }

    private static MenuItemBean dish(long restaurantId, long itemId) {
        AppDriver.backend();
        // Fetches the restaurant's menu synchronously, reshapes it with reformatMenu, and returns
        // the first dish with the given id; a missing id fails with that id.
        for (MenuCategoryBean category : OrderUtils.reformatMenu(NetworkService.getInstance(context())
                .getRestaurantMenu(restaurantId).toBlocking().first())) {
            for (MenuItemBean item : category.getMenuItems()) {
                if (item.getRestaurantMenuItemId() == itemId) return item;
            }
        }
        throw new AssertionError(itemId);
    }

    @Test
    public void sizeReplacesTheDishPriceOtherAddonsAddTheirs() {
        MenuItemBean margherita = dish(101, 10111);
        // On the Margherita, group 0 holds the sizes, with Family second, and group 1 holds the
        // toppings, with Ham second.
        MenuAddonBean.MenuAddonItem family = margherita.getAddons().get(0).getMenuAddonItems().get(1);
        MenuAddonBean.MenuAddonItem ham = margherita.getAddons().get(1).getMenuAddonItems().get(1);
        // A price-level item costs its own price at every level; the others have a price per level.
        assertEquals(115, family.getPrice(0), 0);
        assertEquals(18, ham.getPrice(1), 0);
        MenuAddonBean.MenuAddonItem size = family.copy();
        // The copy is set to level 1, the Family level, at which Ham costs 18.
        size.setPricePosition(1);
        MenuAddonBean.MenuAddonItem topping = ham.copy();
        topping.setPrice(ham.getPrice(1));
        // The size replaces the dish price instead of adding to it: 115.00 + 18.00 = 133.00, which
        // is 13300 cents.
        assertEquals(13300, margherita.getPriceWithAddonWithoutDiscountCents(Arrays.asList(size, topping)), 0);

        // Without a level, a select-one addon adds its price, but its group's first item nothing.
        MenuItemBean burger = dish(101, 10121);
        List<MenuAddonBean.MenuAddonItem> side = burger.getAddons().get(0).getMenuAddonItems();
        // Two burgers with the second side, which adds 10, and one with the first side, which adds
        // nothing.
        burger.addItemWithAddon(2, Collections.singletonList(side.get(1)));
        burger.addItemWithAddon(1, Collections.singletonList(side.get(0)));
        // (89 + 10) and 89, less 10 % each
        assertEquals(2 * 8910 + 8010, burger.getTotalPriceCents(10), 0);
    }

    @Test
    public void basketTotalTakesTheOfferThenThePromoCodeThenTheFee() throws IOException {
        AppDriver.backend();
        // Neither the restaurant nor the promo code is an argument to PriceUtils, so both are set
        // on the application before any total is computed.
        application().setRestaurantBean(bean(restaurant(BackendStore.readSeed(), 101)));
        MenuItemBean burger = dish(101, 10122);
        MenuCategoryBean burgers = new MenuCategoryBean(1012);
        // The same 10 % category discount the menu applies, here set by hand on a one-dish
        // category.
        burgers.setDiscount(10);
        burgers.setMenuItems(new ArrayList<>(Collections.singletonList(burger)));
        ArrayList<MenuCategoryBean> basket = new ArrayList<>(Collections.singletonList(burgers));
        application().setPromoCodeResponse(NetworkService.getInstance(context()).checkPromoCode("WELCOME10", 101).toBlocking().first());

        // 2 x 71.10 is under the offer's 200: the promo code alone, 142.20 - 14.22
        burger.addItemWithAddon(2, null);
        assertEquals(12798, PriceUtils.calculateTotalInCents(basket, 0, true, true), 0.5);
        // 3 x 71.10 = 213.30: 10 % offer to 191.97, promo code 19.20 off, then the fee
        burger.addItemWithAddon(1, null);
        // Worked: 213.30 × 0.9 = 191.97; 10 % of that rounds to 19.20, leaving 172.77; the 2.5 fee
        // adds 250 cents. The 0.5 tolerance absorbs cent rounding.
        assertEquals(17277 + 250, PriceUtils.calculateTotalInCents(basket, 2.5, true, true), 0.5);
    }
}
