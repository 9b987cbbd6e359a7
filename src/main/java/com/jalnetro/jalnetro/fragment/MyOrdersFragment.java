/*
 * Lists the user's past orders at the restaurant held in the application's restaurantBean and
 * rebuilds a basket from a chosen one. loadOrders fills the RecyclerView, and each row's callback
 * starts orderAgain. orderAgain fetches the menu, stores it reformatted on the application, and
 * clears the application's orderedIds before any line is matched. Each order line is then matched
 * by id to its dish through ReorderUtils and gets its addons from getOriginAddons, and the dish's
 * id is recorded. The count of lines that could not be matched decides between a dialog and the
 * overview.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.OrdersAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ReorderUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The user's orders at the current restaurant, newest first. "Order again" puts an order's dishes
 * back into the basket at today's menu prices and opens the overview; dishes that left the menu
 * are named in a dialog and left out.
 */
public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String SCREEN_NAME = "My orders";
    private static final String TAG = "MyOrdersFragment";
    /**
     * Both views are found in onCreateView and used in the onNext of loadOrders.
     */
    private RecyclerView mOrdersRv;
    private View mEmptyView;

    @Override
    public void onBackButtonPressed() {
        // Reached from the start screen's reorder button, back returns there; otherwise to the menu.
        getMainActivity().selectFragment(getApplication().isReorderBtnClicked() ? 23 : 1);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");

        // Created before loadOrders adds its subscription.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
        mOrdersRv = view.findViewById(R.id.my_orders_list_view);
        mOrdersRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyView = view.findViewById(R.id.my_orders_empty_tv);
        // The start screen and the restaurant list hide the toolbar.
        getMainActivity().showToolbar();

        // Without a restaurant, no request is made. The list then gets no adapter, and the empty
        // view keeps its layout state.
        if (getApplication().getRestaurantBean() != null) {
            loadOrders();
        }
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_my_orders);
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_ORDERS;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Expects a non-null restaurantBean. loadOrders is only started when one is set, and
     * orderAgain is only reachable through the adapter that loadOrders creates.
     */
    private long getRestaurantId() {
        return getApplication().getRestaurantBean().getId();
    }

    private void loadOrders() {
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).getUserOrders(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Order>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(getString(R.string.my_orders_error));
                        }
                    }

                    @Override
                    public void onNext(ArrayList<Order> orders) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            // An empty result shows the empty view but still sets an adapter,
                            // which has no rows.
                            mEmptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                            // A new adapter is made on each load. Its callback passes the tapped
                            // order to orderAgain.
                            mOrdersRv.setAdapter(new OrdersAdapter(getActivity(), orders, order -> orderAgain(order)));
                        }
                    }
                }));
    }

    /**
     * The menu is loaded afresh, so the basket holds this order alone, at today's prices.
     */
    private void orderAgain(Order order) {
        getMainActivity().showProgressBar();
        // The menu is fetched for the same restaurant whose orders were listed.
        subscriptions.add(NetworkService.getInstance(getContext()).getRestaurantMenu(getRestaurantId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MenuCategoryBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(getString(R.string.my_orders_menu_error));
                        }
                    }

                    @Override
                    public void onNext(ArrayList<MenuCategoryBean> menu) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onMenuReceived(order, menu);
                        }
                    }
                }));
    }

    private void onMenuReceived(Order order, ArrayList<MenuCategoryBean> menu) {
        // The menu is stored and orderedIds cleared before any line is matched, so the recorded
        // ids cover this order only.
        getApplication().setRestaurantMenu(OrderUtils.reformatMenu(menu));
        getApplication().getOrderedIds().clear();
        ArrayList<String> missing = addOrderToBasket(order);
        String ok = getString(R.string.dialog_btn_ok_cap);
        // Worked cases for an order with three lines: all three missing shows "nothing left" with
        // no navigation; one missing lists it and OK opens the overview; none missing opens the
        // overview at once. An order with no lines gives 0 == 0 and also shows "nothing left".
        if (missing.size() == order.getItems().size()) {
            Util.showDialog(null, getString(R.string.my_orders_nothing_left), getMainActivity(), null, ok, null, null);
        } else if (!missing.isEmpty()) {
            Util.showDialog(null, getString(R.string.my_orders_dishes_missing, TextUtils.join("\n", missing)),
                    getMainActivity(), (dialog, which) -> goToOverview(), ok, null, null);
        } else {
            goToOverview();
        }
    }

    /**
     * Adds each order line to the menu's own dish; returns the titles of the lines whose dish or
     * one of whose addons is no longer on the menu.
     */
    private ArrayList<String> addOrderToBasket(Order order) {
        ArrayList<String> missing = new ArrayList<>();
        for (Item line : order.getItems()) {
            // A bare MenuItemBean that carries only the id serves as the lookup key for
            // getOriginItem.
            MenuItemBean orderItem = new MenuItemBean();
            orderItem.setRestaurantMenuItemId(line.getRestaurantMenuItemId());
            MenuItemBean originItem = ReorderUtils.getOriginItem(orderItem);
            List<MenuAddonBean.MenuAddonItem> addons = originItem != null ? getOriginAddons(originItem, line.getAddons()) : null;
            // A line counts as missing when its dish is not found or when getOriginAddons returns
            // null. In either case its title is recorded and nothing is added for it.
            if (addons == null) {
                missing.add(line.getTitle());
                continue;
            }
            // The quantity and priced addons go onto the menu's own dish object, and that dish's
            // id is recorded in orderedIds.
            originItem.addItemWithAddon(line.getQuantity(), addons);
            getApplication().getOrderedIds().add(originItem.getRestaurantMenuItemId());
        }
        return missing;
    }

    /**
     * The menu's addon items with these ids, priced as the addon dialog hands them on: the chosen
     * item of a price-level group sets the level, at which the other addons cost, and its own price
     * replaces the dish's. Null when an id is no longer among the dish's or its category's addons.
     */
    private List<MenuAddonBean.MenuAddonItem> getOriginAddons(MenuItemBean originItem, List<Integer> addonIds) {
        // A new list, so adding the category's groups does not change the list the dish itself
        // holds.
        ArrayList<MenuAddonBean> groups = new ArrayList<>(originItem.getAddons());
        MenuCategoryBean category = ReorderUtils.getOriginCategory(originItem.getRestaurantMenuCategoryId());
        if (category != null) {
            groups.addAll(category.getMenuAddonBeans());
        }
        // priceLevelItems gathers every item of every price-level group, so it can be tested which
        // chosen addon sets the level. chosen gathers the items whose ids the order line lists.
        ArrayList<MenuAddonBean.MenuAddonItem> priceLevelItems = new ArrayList<>();
        ArrayList<MenuAddonBean.MenuAddonItem> chosen = new ArrayList<>();
        for (MenuAddonBean group : groups) {
            if (group.isPriceLevelOne()) {
                priceLevelItems.addAll(group.getMenuAddonItems());
            }
            for (MenuAddonBean.MenuAddonItem addon : group.getMenuAddonItems()) {
                if (addonIds.contains(addon.getRestaurantMenuAddonItemId())) {
                    chosen.add(addon);
                }
            }
        }
        // Every id must be found. For example, ids [5, 9] with only 5 still on the menu give null,
        // and the line counts as missing.
        if (chosen.size() != addonIds.size()) {
            return null;
        }
        // -1 stands for no level chosen. A chosen price-level item with orderBy 2 sets the level
        // to 1. If several are chosen, the last one in the list sets it, and the dish is marked as
        // priced by level.
        int priceLevel = -1;
        for (MenuAddonBean.MenuAddonItem addon : chosen) {
            if (ReorderUtils.isAddonPriceLvl(addon, priceLevelItems)) {
                priceLevel = addon.getOrderBy() - 1;
                originItem.setPriceLvl(true);
            }
        }
        ArrayList<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();
        for (MenuAddonBean.MenuAddonItem addon : chosen) {
            // Each chosen addon is copied, and the copy is given the price for the level found
            // above. Only price-level items also get that level as their price position.
            MenuAddonBean.MenuAddonItem copy = addon.copy();
            copy.setPrice(copy.getPrice(priceLevel));
            if (ReorderUtils.isAddonPriceLvl(addon, priceLevelItems)) {
                copy.setPricePosition(priceLevel);
            }
            addons.add(copy);
        }
        return addons;
    }

    private void goToOverview() {
        // The flag is set before switching, so the screen that opens can tell the basket came from
        // "My orders".
        getApplication().setMyOrdersDishesSelected(true);
        getMainActivity().selectFragment(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
