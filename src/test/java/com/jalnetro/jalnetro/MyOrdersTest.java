/*
 * Each test starts its own back end from the stored seed and points the app at it through the
 * "jalnetro.server" property. It places orders as the demo user through the app's own network
 * service, then launches the app and walks to my orders or favourites. There it checks the texts
 * shown or the basket the app builds. The store is handed the same `seed` object, and one test
 * edits `seed` after ordering and expects the app to see those edits. tearDown points the property
 * back at the shared back end before stopping this one.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.OrderOverviewFragment;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.stubs.backend.BackendServer;
import com.jalnetro.stubs.backend.BackendStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * My orders, reorder and favourites, from the app's start against a back end of their own, whose
 * menu a test may change after the orders are placed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * 130 plus COLA's 25 matches the "155.00" amount the tests send with this pair.
     */
    private static final Item MARGHERITA_FAMILY_CHEESE = new Item(10111, 1011, 1, 130, new ArrayList<>(Arrays.asList(5012, 5021)));
    private static final Item COLA = new Item(10131, 1013, 1, 25, new ArrayList<>());

    private JsonObject seed;
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        // The result is dropped here; tearDown relies on the same call to get the URL it restores.
        AppDriver.backend();
        seed = BackendStore.readSeed();
        // The server is started on port 0, so the app is given the URL read back from it rather
        // than a fixed address.
        server = BackendServer.start(0, new BackendStore(seed));
        System.setProperty("jalnetro.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Restored before stopping, so later tests never carry the address of a server that is
        // already down.
        System.setProperty("jalnetro.server", AppDriver.backend().getBaseUrl());
        server.stop();
    }

    /** Logs the demo user in and places a cash collection order at restaurant 101. */
    private long placeOrder(String amount, Item... items) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkService network = NetworkService.getInstance(context);
        ProfileUtils.saveUserByUserLogin2Response(context,
                network.loginV2(new LoginV2RequestBean("demo@example.com", "demo1234", 1)).toBlocking().first(), true, false);
        NewOrderBean order = new NewOrderBean(new ArrayList<>(Arrays.asList(items)));
        order.setRestaurantId(101L);
        order.setTakeaway(true);
        order.setDelivery(false);
        order.setAsap(true);
        order.setPaymentTypeId(3);
        order.setPaymentSubType("Cash");
        order.setPaymentFee(0.0);
        order.setAmount(amount);
        // The id is checked before returning because unboxing a null Integer into the long return
        // would throw instead of failing the assertion.
        Integer id = network.createOrder(order).toBlocking().first().getOrderId();
        assertTrue("order placed", id != null);
        return id;
    }

    /** From the start screen's reorder button to the orders of its one restaurant. */
    private AppDriver openMyOrders() {
        AppDriver app = AppDriver.launch();
        app.click(app.activity.getString(R.string.start_reorder));
        app.waitForScreen(MyOrdersFragment.class);
        return app;
    }

    /**
     * Scans the app's current menu one category at a time and returns the first item with the id.
     * It returns null when no item matches, which happens when the dish never reached the basket.
     */
    private static MenuItemBean basketItem(long id) {
        for (MenuCategoryBean category : IWaiterApplication.getInstance().getRestaurantMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                if (item.getRestaurantMenuItemId() == id) return item;
            }
        }
        return null;
    }

    /**
     * Keeps the order of getFirstAddons, and assertEquals on lists compares that order too.
     */
    private static ArrayList<Integer> addonIds(MenuItemBean item) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (MenuAddonBean.MenuAddonItem addon : item.getFirstAddons()) ids.add(addon.getRestaurantMenuAddonItemId());
        return ids;
    }

    /**
     * Reads groups[group].restaurantMenuAddonItems[item] from the seed JSON, so calls to
     * addProperty on the result change the seed itself.
     */
    private static JsonObject addonItem(JsonArray groups, int group, int item) {
        return groups.get(group).getAsJsonObject().getAsJsonArray("restaurantMenuAddonItems").get(item).getAsJsonObject();
    }

    /**
     * Works out the subtotal in cents from the app's menu as it stands, which is the basket after
     * a reorder.
     */
    private static double basketCents() {
        return PriceUtils.calculateSubTotalSumCents(PriceUtils.createOrderedMenu(IWaiterApplication.getInstance().getRestaurantMenu()));
    }

    @Test
    public void myOrdersListsDishesTotalsAndRefunds() {
        placeOrder("155.00", MARGHERITA_FAMILY_CHEESE, COLA);
        // After the order is placed, the second order is cancelled in the store with 20 refunded,
        // so the list shows both a normal order and a refunded one.
        long water = placeOrder("20.00", new Item(10132, 1013, 1, 20, new ArrayList<>()));
        server.getStore().cancelOrder(water, 20);

        AppDriver app = openMyOrders();
        app.waitForText("1x Margherita (Family, Extra cheese)\n1x Cola 0.5 l");
        app.waitForText("155.00");
        // The date is formatted in UTC with English month names, for example "05.Mar 2024".
        app.waitForText(LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd.MMM yyyy", Locale.ENGLISH)));
        app.waitForText("Refunded 20.00");
        app.waitForText("For information about the cancellation");
    }

    @Test
    public void anOrderWithoutADateIsListedWithoutOne() {
        placeOrder("25.00", COLA);
        // Blanks the creationDate of the user's first stored order; the only check is that the
        // order is still listed.
        server.getStore().ordersOf("demo@example.com").get(0).getAsJsonObject().addProperty("creationDate", "");

        AppDriver app = openMyOrders();
        app.waitForText("1x Cola 0.5 l");
    }

    @Test
    public void orderAgainPutsDishesAndAddonsInTheBasket() {
        placeOrder("155.00", MARGHERITA_FAMILY_CHEESE, COLA);

        AppDriver app = openMyOrders();
        app.click(app.activity.getString(R.string.my_orders_order_again));
        app.waitForScreen(OrderOverviewFragment.class);
        assertEquals(Arrays.asList(5012, 5021), addonIds(basketItem(10111)));
        assertEquals(1, basketItem(10131).getQuantity());
        // 155.00 is 15500 cents; the 0.5 delta allows for the double result.
        assertEquals(15500, basketCents(), 0.5);
        // Marks that the basket came from my orders rather than from the menu.
        assertTrue(IWaiterApplication.getInstance().isMyOrdersDishesSelected());
    }

    @Test
    public void orderAgainTakesTodaysPricesAndNamesDishesOffTheMenu() {
        placeOrder("216.00", MARGHERITA_FAMILY_CHEESE, COLA, new Item(10112, 1011, 1, 85, new ArrayList<>(Arrays.asList(5061))));
        // Takes the items of the first category of restaurant 101's menu in the seed.
        JsonArray pizzas = seed.getAsJsonObject("menus").getAsJsonArray("101").get(0).getAsJsonObject().getAsJsonArray("restaurantMenuItems");
        pizzas.remove(1);
        JsonArray margheritaAddons = pizzas.get(0).getAsJsonObject().getAsJsonArray("addons");
        // Sets the price of the second item in the first add-on group, which the closing comment
        // counts as the Family size.
        addonItem(margheritaAddons, 0, 1).addProperty("price", 120.0);
        // The cheese add-on is priced at the family level, so its priceLevel2 is the field that
        // counts.
        addonItem(margheritaAddons, 1, 0).addProperty("priceLevel2", 20.0);

        AppDriver app = openMyOrders();
        app.click(app.activity.getString(R.string.my_orders_order_again));
        // Removing a dish leads to an AlertDialog listing what was left out, and that dialog
        // blocks the move to the overview.
        app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, "missing-dish dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("menu and were left out:\nPepperoni"));
        // Only after the positive button does the app go on to the overview with the remaining
        // dishes.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.waitForScreen(OrderOverviewFragment.class);
        // 120 (Family in place of the dish's price) + 20 (cheese at the family size) + 25 (cola)
        assertEquals(16500, basketCents(), 0.5);
    }

    @Test
    public void favouritesReAddDishWithItsAddonsAndPlaceTheOrder() {
        // Classic burger with salad: (89 + 10) less 10 % = 89.10, cola 25
        placeOrder("114.10", new Item(10121, 1012, 1, 89.1, new ArrayList<>(Arrays.asList(5032))), COLA);

        AppDriver app = openMyOrders();
        // Passing false opens the drawer without animation; idle() then runs the pending
        // main-thread work so the favourites entry can be clicked.
        app.activity.getDrawer().getDrawerLayout().openDrawer(app.activity.getDrawer().getSlider(), false);
        app.idle();
        app.click(app.activity.getString(R.string.navigation_drawer_favourites));
        app.waitForText("Cola 0.5 l");
        app.waitForText("Classic burger");
        RecyclerView list = app.activity.findViewById(R.id.my_favourites_list_view);
        // Position 0 is the burger row. The basket check below expects only dish 10121, so the
        // cola is not added.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_item_plus_btn).performClick();
        app.click("Place order");
        app.waitForScreen(OrderOverviewFragment.class);
        assertEquals(Arrays.asList(5032), addonIds(basketItem(10121)));
        // 89.10 is 8910 cents, the burger alone.
        assertEquals(8910, basketCents(), 0.5);
    }
}
