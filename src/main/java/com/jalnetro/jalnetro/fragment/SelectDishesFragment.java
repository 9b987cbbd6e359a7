/*
 * Shows a restaurant's menu and keeps the basket in step with it. The menu list held on the
 * application is the shared state: dish quantities live on its items, so the item count, the
 * totals, the offer text and the ordered menu built for screen 5 are all derived from it, while
 * the adapter is always given a new list. The menu, special offers and delivery info come from
 * NetworkService on an IO thread. Each reply is stored on the application or the restaurant first,
 * and redraws views only while the fragment is added and its bound views are still set. A
 * debounced search swaps filtered lists into the adapter, and the loyalty dialog reports back
 * through onActivityResult.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.CategoryMenuRecycleViewAdapter;
import com.jalnetro.jalnetro.adapters.MenuItemRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.DiscountMassageBean;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.RestaurantDeliveryInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.RVEmptyObserver;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The menu of the chosen restaurant: categories with their dishes, search, discounts and special
 * offers, open/closed status, and the basket in the toolbar and at the bottom.
 */
public class SelectDishesFragment extends BaseFragment implements OnBackButtonPressedListener {

    /**
     * Sent to AnalyticsHelper and MixpanelHelper when the view is created.
     */
    public static final String SCREEN_NAME = "Menu";
    private static final String TAG = "SelectDishesFragment";
    /**
     * Given to LoyaltyFragment as its target request code and checked again in onActivityResult.
     */
    private static final int LOYALTY_REQUEST_CODE = 910;
    /**
     * LoyaltyFragment answers with this result code.
     */
    private static final int LOYALTY_RESULT_CODE = 911;

    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind in onDestroyView, so the
     * callbacks test this field for null to tell whether the view still exists.
     */
    @BindView(R.id.discount_massage1)
    CustomTextView discountMassages1;
    /**
     * Tap target that opens the loyalty dialog until isLoyaltyIconHidden is set.
     */
    @BindView(R.id.restaurant_menu_discount_message)
    LinearLayout mDiscountMassageLl;
    /**
     * Banner holding the offer and discount lines; hidden when there are none.
     */
    @BindView(R.id.discount_special_offers_layout)
    FrameLayout mDiscountSpecialOffersLayout;
    @BindView(R.id.search_menu_et)
    EditText searchItemEt;
    @BindView(R.id.select_dishes_clear_button)
    ImageButton clearSearchField;
    @BindView(R.id.menu_categories_lv)
    RecyclerView mMenuCategoriesRv;
    @BindView(R.id.surface_view_select_dishes_fragment)
    View dividerView;
    /**
     * Handed to RVEmptyObserver together with the category list.
     */
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    /**
     * Hidden when Util.isNeedLogin reports that a login is needed.
     */
    @BindView(R.id.reorder_btn)
    CustomButton mReorderBtn;
    @BindView(R.id.expand_collapse_tv)
    CustomTextView mExpandCollapseTv;
    @BindView(R.id.collection_status_tv)
    CustomTextView collectionStatusTv;
    @BindView(R.id.working_hours_tv)
    CustomTextView workingHours;
    @BindView(R.id.delivery_status_tv)
    CustomTextView mDeliveryStatusTv;
    @BindView(R.id.working_hours_ll)
    RelativeLayout mWorkingHoursLl;
    @BindView(R.id.delivery_from_price_tv)
    CustomTextView mDeliveryFromPriceTv;
    @BindView(R.id.delivery_from_price_ll)
    RelativeLayout mDeliveryFromPriceRl;
    @BindView(R.id.restaurant_info_ll)
    ConstraintLayout mRestaurantInfoLl;
    @BindView(R.id.select_dishes_shopping_basket)
    ImageButton mSelectDishesShoppingBasket;
    @BindView(R.id.number_of_items_bottom)
    CustomTextView mNumberOfItemsBottom;
    @BindView(R.id.bottom_shopping_basket_rl)
    FrameLayout mBottomShoppingBasketRl;
    @BindView(R.id.rest_info_container)
    LinearLayout mRestInfoContainer;
    /**
     * Expandable block toggled by mExpandCollapseTv; starts collapsed.
     */
    @BindView(R.id.animate_container_ll)
    LinearLayout animateContainer;
    @BindView(R.id.show_allergen_info_tv)
    CustomTextView showAllergensInfo;
    @BindView(R.id.allergen_expand_collapse_container)
    RelativeLayout allergenExpandCollapseContainer;

    /**
     * Kept so that onDestroyView can release the ButterKnife bindings.
     */
    private Unbinder unbinder;
    /**
     * Null until the menu has been shown and again after onDestroyView, so every public caller
     * checks it first.
     */
    private CategoryMenuRecycleViewAdapter mCategoryAdapter;
    /**
     * The pending debounced search; each text change removes it from the composite before a new
     * one is made.
     */
    private Subscription mSearchSubscription;
    /**
     * Set once the loyalty dialog reports that its entry point should go; the instance is reused
     * by MainActivity, so this lasts for the activity.
     */
    private boolean isLoyaltyIconHidden;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        // Binding has to come first, because every init call below touches bound views.
        unbinder = ButterKnife.bind(this, view);
        // A new composite for each view; all requests and the search subscription are added to it.
        subscriptions = new CompositeSubscription();
        checkRestaurantBean(TAG);
        // Without a restaurant nothing below can run, so only the bare inflated layout is
        // returned.
        if (getApplication().getRestaurantBean() == null) {
            return view;
        }
        getMainActivity().showToolbar();
        // The layout manager is set before initMenuList attaches an adapter, which can happen
        // within loadMenu when the menu is already stored.
        mMenuCategoriesRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        implementCustomization();
        initRestaurantInfo();
        initSearch();
        initBasket();
        // Runs before the menu is known so the discount messages show at once; initMenuList and
        // the offers reply run it again once the basket or the offers are in.
        setupSpecialOffer();
        loadMenu();
        requestSpecialOffers();
        requestDeliveryInfo();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    protected boolean isDrawerEnabled() {
        // The navigation drawer is available on this screen.
        return true;
    }

    @Override
    protected long getSelectedItem() {
        // Highlights the new-order entry in the drawer.
        return MainActivity.DRAWER_ITEM_NEW_ORDER;
    }

    @Override
    public void onBackButtonPressed() {
        if (isAdded()) {
            // Several restaurants lead back to the list, a single one to the start screen copy.
            ArrayList<RestaurantBean> restaurants = getApplication().getRestaurantList();
            // A null list also leads to screen 23.
            getMainActivity().selectFragment(restaurants != null && restaurants.size() > 1 ? 0 : 23);
        }
    }

    private RestaurantBean getRestaurant() {
        return getApplication().getRestaurantBean();
    }

    private AppCustomizationBean getAppCustomizationBean() {
        return getApplication().getAppCustomizationBean();
    }

    /**
     * Applies the app's customization colours and basket image to the bottom basket bar and the
     * banner.
     */
    private void implementCustomization() {
        int topColor = AppCustomizationUtils.getTopCustomizationColor(getContext(), getAppCustomizationBean());
        int textColor = AppCustomizationUtils.getTextColor(getContext(), getAppCustomizationBean());
        mBottomShoppingBasketRl.setBackgroundColor(topColor);
        mNumberOfItemsBottom.setTextColor(textColor);
        mSelectDishesShoppingBasket.setImageDrawable(AppCustomizationUtils.getBasketImage(getContext(), getAppCustomizationBean()));
        mDiscountSpecialOffersLayout.setBackgroundColor(AppCustomizationUtils.getBannerColor(getContext(), getAppCustomizationBean()));
        discountMassages1.setTextColor(textColor);
    }

    // region restaurant info

    private void initRestaurantInfo() {
        setupStatus();
        setupWorkingHours();
        setupDeliveryFromPrice();
        // Starting collapsed means the first tap on the toggle expands the block.
        animateContainer.setVisibility(View.GONE);
        mExpandCollapseTv.setText(R.string.select_dishes_more_info);
        mExpandCollapseTv.setOnClickListener(v -> {
            // The direction comes from the container's current visibility, so no separate expanded
            // flag is needed.
            boolean expand = animateContainer.getVisibility() != View.VISIBLE;
            animateContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
            mExpandCollapseTv.setText(expand ? R.string.select_dishes_less_info : R.string.select_dishes_more_info);
        });
        mRestaurantInfoLl.setOnClickListener(v -> {
            // The flag is set before switching, so it is already in place when screen 16 starts.
            getApplication().setShowRestInfoSolo(true);
            getMainActivity().selectFragment(16);
        });
        // The allergen list is German, so it is offered for German restaurants only.
        allergenExpandCollapseContainer.setVisibility(RestaurantUtils.isGermanRestaurant(getRestaurant()) ? View.VISIBLE : View.GONE);
        // Opens the allergen information screen.
        showAllergensInfo.setOnClickListener(v -> getMainActivity().selectFragment(25));
        mReorderBtn.setVisibility(Util.isNeedLogin(getContext()) ? View.GONE : View.VISIBLE);
        // Opens screen 3, the same screen ReorderClickListener opens for a single restaurant.
        mReorderBtn.setOnClickListener(v -> getMainActivity().selectFragment(3));
    }

    /**
     * Sets the collection and delivery status lines; a kind of service the restaurant does not
     * offer has its line hidden.
     */
    private void setupStatus() {
        RestaurantBean restaurant = getRestaurant();
        // One time value is used for both checks, so collection and delivery are judged at the
        // same moment.
        int now = getCurrentTimeMils();
        if (restaurant.isCanTakeaway()) {
            boolean available = RestaurantUtils.isCollectionAvailableNow(restaurant, getContext(), now);
            // The open-later check runs only when collection is available. Available and opening
            // later shows today's opening time in green; available without it shows open in green;
            // unavailable shows closed in red.
            if (available && RestaurantUtils.checkIsTakeAwayOpenLater(restaurant, getContext(), now)) {
                showStatus(collectionStatusTv, getString(R.string.select_dishes_collection_opens_at,
                        Util.millisTimeToStr(restaurant.todayOpenHoursFromInMills())), R.color.iwaiter_green);
            } else {
                showStatus(collectionStatusTv, getString(available ? R.string.select_dishes_collection_open
                        : R.string.select_dishes_collection_closed), available ? R.color.iwaiter_green : R.color.iwaiter_closed_red);
            }
        } else {
            collectionStatusTv.setVisibility(View.GONE);
        }
        if (restaurant.isCanDelivery()) {
            boolean available = RestaurantUtils.isDeliveryAvailableNow(restaurant, getContext(), now);
            // Same choice as for collection, but the time shown is the delivery start time.
            if (available && RestaurantUtils.checkIsDeliveryOpenLater(restaurant, getContext(), now)) {
                showStatus(mDeliveryStatusTv, getString(R.string.select_dishes_delivery_opens_at,
                        Util.millisTimeToStr(restaurant.getDeliveryTimeFromInt())), R.color.iwaiter_green);
            } else {
                showStatus(mDeliveryStatusTv, getString(available ? R.string.select_dishes_delivery_open
                        : R.string.select_dishes_delivery_closed), available ? R.color.iwaiter_green : R.color.iwaiter_closed_red);
            }
        } else {
            mDeliveryStatusTv.setVisibility(View.GONE);
        }
    }

    private void showStatus(CustomTextView statusTv, String text, int colorRes) {
        // Made visible explicitly because the other branch of setupStatus may have hidden the
        // view.
        statusTv.setVisibility(View.VISIBLE);
        statusTv.setText(text);
        statusTv.setTextColor(getResources().getColor(colorRes));
    }

    private void setupWorkingHours() {
        RestaurantBean restaurant = getRestaurant();
        // Today's entry is picked from the restaurant's opening-times array by the index
        // indexCurrentDay returns.
        RestaurantBean.OpenTime today = restaurant.getOpenTime()[restaurant.indexCurrentDay()];
        if (today.isClosed()) {
            workingHours.setText(R.string.select_dishes_closed_today);
        } else {
            workingHours.setText(getString(R.string.select_dishes_working_hours_today,
                    Util.millisTimeToStr(today.getOpenHourFrom()), Util.millisTimeToStr(today.getOpenHourTo())));
        }
        // The row is shown in both cases, closed today included.
        mWorkingHoursLl.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the lowest delivery fee of the restaurant; hidden while unknown or when it does not
     * deliver.
     */
    private void setupDeliveryFromPrice() {
        RestaurantBean restaurant = getRestaurant();
        RestaurantDeliveryInfoBean info = restaurant.getRestaurantDeliveryInfoBean();
        // Runs first from initRestaurantInfo, when the delivery info may not have arrived yet, and
        // again from requestDeliveryInfo once it has.
        if (restaurant.isCanDelivery() && info != null && info.getMinDeliveryFee() != null) {
            mDeliveryFromPriceTv.setText(getString(R.string.select_dishes_delivery_from,
                    Util.getFormattedPrice(info.getMinDeliveryFee())));
            mDeliveryFromPriceRl.setVisibility(View.VISIBLE);
        } else {
            mDeliveryFromPriceRl.setVisibility(View.GONE);
        }
    }

    private void requestDeliveryInfo() {
        // Skipped for restaurants that do not deliver, since setupDeliveryFromPrice would hide the
        // row anyway.
        if (!getRestaurant().isCanDelivery()) {
            return;
        }
        subscriptions.add(NetworkService.getInstance(getContext()).getDeliveryInfo(getRestaurant().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RestaurantDeliveryInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; the delivery-from row stays hidden.
                        IWLogs.e(TAG, "getDeliveryInfo: " + e.getMessage());
                    }

                    @Override
                    public void onNext(RestaurantDeliveryInfoBean info) {
                        if (getRestaurant() != null) {
                            // Stored on the restaurant even when the view is gone, so
                            // initRestaurantInfo on a later view can show the fee without waiting.
                            getRestaurant().setRestaurantDeliveryInfoBean(info);
                            // The row field is null after unbind, so the redraw is skipped then.
                            if (isAdded() && mDeliveryFromPriceRl != null) {
                                setupDeliveryFromPrice();
                            }
                        }
                    }
                }));
    }

    // endregion

    // region menu

    private void loadMenu() {
        ArrayList<MenuCategoryBean> menu = getApplication().getRestaurantMenu();
        // A menu kept on the application still holds the basket, so it is reused.
        if (menu != null) {
            initMenuList(menu);
            return;
        }
        // The progress bar is shown only for the network case, not for a menu that is already
        // stored.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).getRestaurantMenu(getRestaurant().getId())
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
                            // The user sees a fixed menu error text rather than the exception
                            // message.
                            checkApiCallError(getString(R.string.select_dishes_menu_error));
                        }
                    }

                    @Override
                    public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeans) {
                        // The bar is hidden only while added, but the menu below is stored in any
                        // case, so a later view reuses it through loadMenu.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        if (menuCategoryBeans != null) {
                            // Only the output of OrderUtils.reformatMenu is stored, and the list
                            // is read back from the application, so the adapter and the basket
                            // work on the same stored categories.
                            getApplication().setRestaurantMenu(OrderUtils.reformatMenu(menuCategoryBeans));
                            if (isAdded() && mMenuCategoriesRv != null) {
                                initMenuList(getApplication().getRestaurantMenu());
                            }
                        }
                    }
                }));
    }

    private void initMenuList(ArrayList<MenuCategoryBean> menu) {
        // The adapter gets its own list: swapData empties and refills it during a search.
        mCategoryAdapter = new CategoryMenuRecycleViewAdapter(getActivity(), this, new ArrayList<>(menu),
                this::hideSearchKeyboard);
        mMenuCategoriesRv.setAdapter(mCategoryAdapter);
        // The observer is registered on each new adapter, because a new adapter is made every time
        // the menu is shown.
        mCategoryAdapter.registerAdapterDataObserver(new RVEmptyObserver(mMenuCategoriesRv, mEmptyView));
        if (Util.isScreenGrab()) {
            // Only in screen-grab mode does the adapter preselect dishes.
            mCategoryAdapter.selectScreenGrabDishes();
        }
        // The basket bar, toolbar basket and offer text depend on the quantities, which can only
        // be read now that the menu is there.
        showShoppingBasketButton();
        showFullEmptyBasket();
        setupSpecialOffer();
    }

    /**
     * Copies the expanded or collapsed state of a shown category onto every category in the stored
     * menu that equals it. With no stored menu there is nothing to update.
     */
    public void setupVisibilityForOriginalList(MenuCategoryBean menuCategoryBean) {
        ArrayList<MenuCategoryBean> menu = getApplication().getRestaurantMenu();
        if (menu == null) {
            return;
        }
        for (MenuCategoryBean category : menu) {
            if (category.equals(menuCategoryBean)) {
                category.setVisibleMenuItems(menuCategoryBean.isVisibleMenuItems());
            }
        }
    }

    /**
     * Does nothing before the menu is shown or after the view is destroyed.
     */
    public void notifyAdapter() {
        if (mCategoryAdapter != null) {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes through the ordered-item ids kept on the application.
     */
    public HashSet<Long> getOrderedIds() {
        return getApplication().getOrderedIds();
    }

    public void showAddonsSelectionDialog(MenuItemRecycleViewAdapter adapter, MenuItemBean item,
                                          ArrayList<MenuAddonBean> addons, int discount) {
        SelectAddonDialogFragment dialog = new SelectAddonDialogFragment();
        Bundle args = new Bundle();
        // These argument keys have to match the ones SelectAddonDialogFragment reads.
        args.putSerializable("Item bean", item);
        // A copy, because the dialog sorts the list it gets.
        args.putSerializable("Addons list", new ArrayList<>(addons));
        args.putInt("Category Discount", discount);
        dialog.setArguments(args);
        // The chosen addons go back to the adapter that opened the dialog, which adds the dish to
        // the order together with them.
        dialog.setOnAddAddonToBasketListener(selectedAddons -> adapter.addMenuItemToOrder(item, selectedAddons));
        dialog.show(getParentFragmentManager(), SelectAddonDialogFragment.class.getSimpleName());
    }

    // endregion

    // region search

    private void initSearch() {
        // The initial visibility matches any text the field already holds.
        clearSearchField.setVisibility(searchItemEt.getText().length() > 0 ? View.VISIBLE : View.GONE);
        clearSearchField.setOnClickListener(v -> {
            searchItemEt.setText("");
            hideSearchKeyboard();
        });
        searchItemEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearSearchField.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                if (mSearchSubscription != null) {
                    // Removing the subscription from the composite unsubscribes it, so only the
                    // search for the latest text can still fire.
                    subscriptions.remove(mSearchSubscription);
                }
                // Empty or whitespace-only text brings the full menu back at once, without waiting
                // for the debounce.
                if (editable.toString().trim().isEmpty()) {
                    showOriginalList();
                } else {
                    // The search runs once typing pauses, on what the field holds by then.
                    mSearchSubscription = RxSearch.fromSearchView(searchItemEt)
                            .debounce(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                // The field is null after unbind, so a search that fires after
                                // onDestroyView does nothing.
                                if (searchItemEt != null) {
                                    searchMenu(searchItemEt.getText().toString());
                                }
                            }, e -> IWLogs.e(TAG, "search: " + e.getMessage()));
                    subscriptions.add(mSearchSubscription);
                }
            }
        });
    }

    /**
     * Shows the categories whose title matches, whole, and of the others only the matching dishes,
     * all expanded. The dishes are the menu's own, so adding one from the results fills the basket.
     */
    private void searchMenu(String query) {
        ArrayList<MenuCategoryBean> menu = getApplication().getRestaurantMenu();
        // Lowercased with the default locale, the same one contains uses, so matching ignores
        // case.
        String text = query.trim().toLowerCase(Locale.getDefault());
        // Before the menu has been shown there is nothing to filter.
        if (mCategoryAdapter == null || menu == null) {
            return;
        }
        // Reached when the debounced text has become blank in the meantime.
        if (text.isEmpty()) {
            showOriginalList();
            return;
        }
        ArrayList<MenuCategoryBean> found = new ArrayList<>();
        for (MenuCategoryBean category : menu) {
            ArrayList<MenuItemBean> items = new ArrayList<>();
            // A matching category title takes in every dish of that category. For example, "soup"
            // keeps all of a "Soups" category, but only a "Tomato soup" dish from a "Starters"
            // category.
            boolean categoryMatches = contains(category.getTitle(), text);
            for (MenuItemBean item : category.getMenuItems()) {
                if (categoryMatches || contains(item.getTitle(), text) || contains(item.getDescription(), text)) {
                    items.add(item);
                }
            }
            // Categories with no match are left out, and the empty view can take over when nothing
            // matches at all.
            if (!items.isEmpty()) {
                // A new category object carries the fields the adapter needs, so the stored
                // categories keep their full dish lists.
                MenuCategoryBean result = new MenuCategoryBean(category.getId());
                result.setTitle(category.getTitle());
                result.setOrderBy(category.getOrderBy());
                result.setRestaurantId(category.getRestaurantId());
                result.setDiscount(category.getDiscount());
                result.setMenuAddonBeans(category.getMenuAddonBeans());
                result.setMenuItems(items);
                // Results are always expanded so the matching dishes are visible straight away.
                result.setVisibleMenuItems(true);
                found.add(result);
            }
        }
        mCategoryAdapter.swapData(found, false);
    }

    private static boolean contains(String value, String text) {
        // A null title or description never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    private void showOriginalList() {
        ArrayList<MenuCategoryBean> menu = getApplication().getRestaurantMenu();
        if (mCategoryAdapter != null && menu != null) {
            // The fresh copy keeps swapData from emptying the stored menu list.
            mCategoryAdapter.swapData(new ArrayList<>(menu), true);
        }
    }

    /**
     * Also handed to the category adapter as a callback; the null check covers calls after unbind.
     */
    public void hideSearchKeyboard() {
        if (isAdded() && searchItemEt != null) {
            Util.hideKeyboard(getActivity(), searchItemEt);
            searchItemEt.clearFocus();
        }
    }

    // endregion

    // region basket, discounts and offers

    private void initBasket() {
        // Four entry points share one listener. The activity's toolbar basket views are pointed at
        // this fragment every time its view is created.
        View.OnClickListener openBasket = v -> openBasket();
        mSelectDishesShoppingBasket.setOnClickListener(openBasket);
        mBottomShoppingBasketRl.setOnClickListener(openBasket);
        getMainActivity().getBasketIv().setOnClickListener(openBasket);
        getMainActivity().getBasketWithPriceRl().setOnClickListener(openBasket);
        // Runs before the menu may be loaded, so at first it shows an empty basket, until
        // initMenuList runs both methods again.
        showShoppingBasketButton();
        showFullEmptyBasket();
    }

    private void openBasket() {
        // An empty basket makes every basket tap do nothing.
        if (getNumberOfOrderedItems() > 0) {
            hideSearchKeyboard();
            // The ordered menu is built from the stored menu at this moment and is what the next
            // steps price; PaymentMethodFragment later computes its total from it.
            getApplication().setOrderedMenu(PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu()));
            getMainActivity().selectFragment(5);
        }
    }

    /**
     * Adds up the quantities of all dishes, counting a negative quantity as zero; for example 2,
     * 0, -1 and 3 give 5. A missing menu gives 0.
     */
    private int getNumberOfOrderedItems() {
        int count = 0;
        ArrayList<MenuCategoryBean> menu = getApplication().getRestaurantMenu();
        if (menu != null) {
            for (MenuCategoryBean category : menu) {
                for (MenuItemBean item : category.getMenuItems()) {
                    count += Math.max(item.getQuantity(), 0);
                }
            }
        }
        return count;
    }

    /**
     * Basket total after category discounts, the special offer and a promo code, in currency
     * units.
     */
    private double getTotalPrice() {
        // The fee argument is 0.0 because no payment method is chosen yet; dividing by 100.0 turns
        // for example 1890 cents into 18.9.
        return PriceUtils.calculateTotalInCents(PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu()),
                0.0, true, true) / 100.0;
    }

    public void showShoppingBasketButton() {
        // The field is null after unbind, so a late reply or result does nothing here.
        if (mBottomShoppingBasketRl == null) {
            return;
        }
        int count = getNumberOfOrderedItems();
        if (count > 0) {
            mNumberOfItemsBottom.setText(getString(R.string.select_dishes_basket_bottom, count,
                    Util.getFormattedPrice(getTotalPrice())));
            mBottomShoppingBasketRl.setVisibility(View.VISIBLE);
        } else {
            mBottomShoppingBasketRl.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar basket: the number of dishes and the total when something is ordered, the bare
     * basket otherwise.
     */
    public void showFullEmptyBasket() {
        if (!isAdded()) {
            return;
        }
        int count = getNumberOfOrderedItems();
        // The toolbar basket row stays visible whenever this is called; an empty basket only hides
        // the count and blanks the price.
        getMainActivity().getBasketWithPriceRl().setVisibility(View.VISIBLE);
        if (count > 0) {
            getMainActivity().getNumberOfItems().setText(String.valueOf(count));
            getMainActivity().getNumberOfItems().setVisibility(View.VISIBLE);
            getMainActivity().getTotalPrice().setText(Util.getFormattedPrice(getTotalPrice()));
        } else {
            getMainActivity().getNumberOfItems().setVisibility(View.GONE);
            getMainActivity().getTotalPrice().setText("");
        }
    }

    public void clearPromoCode() {
        // Public and used from outside this class; it does not redraw the basket views itself.
        getApplication().setPromoCodeResponse(null);
    }

    private void requestSpecialOffers() {
        // The restaurant id is narrowed to int for this request.
        subscriptions.add(NetworkService.getInstance(getContext()).getSpecialOffers((int) getRestaurant().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<SpecialOffer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; the banner then shows the discount messages alone.
                        IWLogs.e(TAG, "getSpecialOffers: " + e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<SpecialOffer> specialOffers) {
                        if (specialOffers != null && getRestaurant() != null) {
                            // Stored on the restaurant even when the view is gone, so
                            // setupSpecialOffer on a later view can use the offers.
                            getRestaurant().setSpecialOffers(specialOffers);
                            if (isAdded() && discountMassages1 != null) {
                                setupSpecialOffer();
                                // The basket views are refreshed together with the banner, because
                                // PriceUtils can now count the offer in the totals.
                                showShoppingBasketButton();
                                showFullEmptyBasket();
                            }
                        }
                    }
                }));
    }

    /**
     * Fills the banner with the special offer, measured against the basket as PriceUtils counts
     * it (only the first offer applies), followed by the restaurant's discount messages. A tap on
     * the banner opens the loyalty dialog until that dialog asks to hide it.
     */
    public void setupSpecialOffer() {
        // Runs from onCreateView, initMenuList, the offers reply and the loyalty result, so it
        // checks that the view is still bound and a restaurant exists.
        if (discountMassages1 == null || getRestaurant() == null) {
            return;
        }
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<SpecialOffer> offers = getRestaurant().getSpecialOffers();
        if (offers != null && !offers.isEmpty()) {
            String offerText = getSpecialOfferText(offers.get(0));
            // An offer type with no text gives null and adds no line.
            if (offerText != null) {
                lines.add(offerText);
            }
        }
        ArrayList<DiscountMassageBean> messages = getRestaurant().getDiscountMassages();
        if (messages != null) {
            for (DiscountMassageBean message : messages) {
                if (!Util.isEmptyProfileString(message.getDiscountMassage())) {
                    lines.add(message.getDiscountMassage());
                }
            }
        }
        // Each line becomes one row of the banner text.
        discountMassages1.setText(TextUtils.join("\n", lines));
        mDiscountSpecialOffersLayout.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
        if (isLoyaltyIconHidden) {
            // Removing the listener and clearing clickable makes later taps do nothing;
            // setOnClickListener alone would make the view clickable again.
            mDiscountMassageLl.setOnClickListener(null);
            mDiscountMassageLl.setClickable(false);
        } else {
            mDiscountMassageLl.setOnClickListener(v -> showLoyaltyDialog());
        }
    }

    private String getSpecialOfferText(SpecialOffer offer) {
        // The subtotal is in cents, so the offer minimum is multiplied by 100 before comparing.
        // With a minimum of 15.0 and a subtotal of 1499 cents, the line still names 15.0; at 1500
        // cents it shows the reached text.
        double subTotalCents = PriceUtils.calculateSubTotalSumCents(
                PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu()));
        boolean reached = subTotalCents >= offer.getMinimumAmount() * 100;
        String minimum = Util.getFormattedPrice(offer.getMinimumAmount());
        // Type 1 is free delivery and type 2 a percentage discount; any other type yields no text.
        if (offer.getOfferTypeId() == 1L) {
            return reached ? getString(R.string.select_dishes_offer_free_delivery_reached)
                    : getString(R.string.select_dishes_offer_free_delivery, minimum);
        } else if (offer.getOfferTypeId() == 2L) {
            return reached ? getString(R.string.select_dishes_offer_discount_reached, offer.getDiscountPercent())
                    : getString(R.string.select_dishes_offer_discount, offer.getDiscountPercent(), minimum);
        }
        return null;
    }

    private void showLoyaltyDialog() {
        // The keyboard is closed so it does not stay open behind the dialog.
        hideSearchKeyboard();
        LoyaltyFragment loyaltyFragment = new LoyaltyFragment();
        // Setting this fragment as target lets LoyaltyFragment reply through onActivityResult with
        // this request code.
        loyaltyFragment.setTargetFragment(this, LOYALTY_REQUEST_CODE);
        loyaltyFragment.show(getParentFragmentManager(), LoyaltyFragment.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, or a reply without data, leaves the banner as it is.
        if (requestCode == LOYALTY_REQUEST_CODE && resultCode == LOYALTY_RESULT_CODE && data != null) {
            // A reply without the extra counts as false, which keeps the banner tappable.
            isLoyaltyIconHidden = data.getBooleanExtra(LoyaltyFragment.LOYALTY_ICON, false);
            if (isAdded() && discountMassages1 != null) {
                // A promo code may have been applied, so the totals are shown again.
                setupSpecialOffer();
                showShoppingBasketButton();
                showFullEmptyBasket();
            }
        }
    }

    // endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Unbinding sets the bound views to null, which is what the null checks in the late
            // callbacks and in searches rely on.
            unbinder.unbind();
            unbinder = null;
        }
        // Without an adapter, notifyAdapter, searchMenu and showOriginalList become no-ops until
        // the menu is shown again.
        mCategoryAdapter = null;
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
