/*
 * Keeps the process-wide state of one ordering session in the Android application object: the
 * chosen restaurant and its menus, dine-in, takeaway or delivery choices, pickup time, payment
 * data and many UI flags, reachable anywhere through the static getInstance. onCreate stores the
 * instance and then starts Firebase, Fabric with Crashlytics and MobilePay, and the lifecycle
 * callbacks leave Crashlytics log lines. Most members are plain accessors that hand fields in and
 * out without checks; getDeliveryFee is the computed value, choosing between free delivery and the
 * stored fee from the restaurant's first special offer or its free-delivery threshold, and
 * getTotalOrderSumWithFees adds that fee only for delivery.
 */
package com.jalnetro.jalnetro.other;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;

import dk.danskebank.mobilepay.sdk.CaptureType;
import dk.danskebank.mobilepay.sdk.MobilePay;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * As the application class it is created by the platform before any activity, so its fields
 * outlive single screens but not the process.
 */
public class IWaiterApplication extends MultiDexApplication {

    /**
     * Fragment ids written and read by other screens through their accessors; this class never
     * interprets them.
     */
    private int mPreviousFragmentId;
    private int mNextFragmentId;
    private RestaurantBean mRestaurantBean;
    /**
     * Menu of only the ordered items, set from outside; getDeliveryFee does not read it and
     * instead rebuilds an ordered menu from mRestaurantMenu.
     */
    private ArrayList<MenuCategoryBean> mOrderedMenu;
    /**
     * Full menu of the current restaurant; setZeroQuantityInMenu resets the order state of its
     * items and getDeliveryFee derives the subtotal from it.
     */
    private ArrayList<MenuCategoryBean> mRestaurantMenu;
    private PromoCodeResponse promoCodeResponse;

    /**
     * Starts as an empty string, and getAdditionalInfo also turns a null set later into "", so
     * callers never receive null from that getter.
     */
    private String mAdditionalInfo = "";
    /**
     * Table number, 0 until setTable is called.
     */
    private int mTable = 0;

    //delivery data.

    private boolean mWantDelivery;
    private String mDeliveryTelephone;
    private String mDeliveryAddress;
    private String mDeliveryPostcode;

    private boolean mWantTakeaway;
    /**
     * Handed out by reference and never replaced, so callers add and remove ids on this one set.
     */
    private HashSet<Long> mOrderedIds = new HashSet<>();
    /**
     * Stored exactly as given and never recomputed here, unlike the cents subtotal that
     * getDeliveryFee rebuilds from the menu.
     */
    private double mTotalOrderSum;

    /**
     * Both pickup fields start at -1, outside any clock hour or minute, until their setters run.
     */
    private int mPickUpHour = -1;
    private int mPickUpMinute = -1;
    private boolean mNextDayOrder;

    /**
     * Set in onCreate and returned by getInstance.
     */
    private static IWaiterApplication mInstance;

    //application contains full restaurant list
    private ArrayList<RestaurantBean> mRestaurantList = null;

    //UI controls
    private boolean mFavouritesDishesSelected = false;
    private boolean mMyOrdersDishesSelected = false;
    /**
     * The boolean fields defaulting to true are this pop-up flag, the update-request flag, the
     * ASAP button flag and the overview-screen flag; every other boolean field starts false.
     */
    private boolean mNeedShowPopUp = true;
    private boolean mCurrentTimeLessOpenTime = false;
    private boolean mShowRestInfoSolo = false;
    private boolean mIsBackNeed = false;
    private boolean mNeedUpdate = false;
    private boolean mNeedForceUpdate = false;
    private boolean mNeedMakeUpdateRequest = true;
    private boolean mNeedShowDialogMissingItem;

    private boolean mNeedShowDialogMissingAddon;
    /**
     * Like mOrderedIds, both missing-item lists have getters but no setters, so callers fill and
     * clear them in place.
     */
    private ArrayList<MenuItemBean> mMissingOrderedItem = new ArrayList<>();
    private ArrayList<MenuAddonBean.MenuAddonItem> mMissingOrderedAddons = new ArrayList<>();
    private boolean mUserPressChooseTimeButton;
    private boolean mUserPressAssapButton = true;
    private boolean mNeedShowOverviewScreen = true;

    private PaymentMethod method;
    /**
     * Starts as an empty list, but setPaymentMethods may replace it with any list, null included.
     */
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

    /**
     * Name of the FirebaseApp instance created in initializeFireBase; Firebase code has to fetch
     * that instance by this name rather than the default one.
     */
    public static final String FIREBASE_OPTION = "Order YoYo";

    private String paymentMethodToken;
    /**
     * Boxed, so getServiceFee returns null until a value is set.
     */
    private Double serviceFee;
    private long specialOfferId;
    private String deliveryAreasPostCode;
    private String deliveryName;
    private boolean guestWantsMakeOrder;
    private boolean deleteProfileSelected;
    private boolean reorderBtnClicked;

    private UserAddressesBean userAddressesBean;
    private ArrayList<RestaurantBean> allFamilyRestaurants = null;

    private String familyName = "";
    /**
     * Base delivery fee as set by setDeliveryFee; getDeliveryFee returns either this value or 0
     * depending on offers and thresholds.
     */
    private double deliveryFee;

    private AppCustomizationBean appCustomizationBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance already works while the services below are being set up.
        mInstance = this;
        initializeThirdPartyServices();
        // Logged after initializeThirdPartyServices, so the Crashlytics kit has been registered
        // with Fabric by then.
        Crashlytics.log("Application created");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Crashlytics.log("Application onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // These lifecycle overrides only add a Crashlytics log line after running the superclass
        // behaviour.
        Crashlytics.log("Application onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Crashlytics.log("Application onTrimMemory");
    }

    private void initializeThirdPartyServices() {
        // Firebase starts first, then Fabric, then MobilePay; the Crashlytics log at the end of
        // onCreate depends on Fabric having run.
        initializeFireBase();
        initializeFabric();
        initializeMobilePayInstance();
    }

    private void initializeFireBase() {
        // Builds options for a named FirebaseApp from a project id, an application id and an API
        // key supplied by KeyUtils.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .setApiKey(KeyUtils.getApiKey())
                .build();
        FirebaseApp.initializeApp(this, options, FIREBASE_OPTION);
    }

    private void initializeMobilePayInstance() {
        // Configures the shared MobilePay SDK singleton with a merchant id, the RESERVE capture
        // type and a 600-second, that is 10-minute, timeout.
        MobilePay.getInstance().init("YOUR_MOBILEPAY_MERCHANT_ID");
        MobilePay.getInstance().setCaptureType(CaptureType.RESERVE);
        MobilePay.getInstance().setTimeoutSeconds(600);
    }

    private void initializeFabric() {
        // Registers the Crashlytics kit with Fabric; every Crashlytics.log call in this class
        // relies on it.
        Fabric.with(this, new Crashlytics());
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public ArrayList<MenuCategoryBean> getOrderedMenu() {
        return mOrderedMenu;
    }

    public void setOrderedMenu(ArrayList<MenuCategoryBean> mMenu) {
        mOrderedMenu = mMenu;
    }

    public ArrayList<MenuCategoryBean> getRestaurantMenu() {
        return mRestaurantMenu;
    }

    public void setRestaurantMenu(ArrayList<MenuCategoryBean> menu) {
        mRestaurantMenu = menu;
    }

    public void setZeroQuantityInMenu(){

        // Returns at once for a missing or empty menu; otherwise calls clearOrdered on every item
        // of every category.
        if (mRestaurantMenu == null || mRestaurantMenu.isEmpty()) return;
        for (MenuCategoryBean itemBean : mRestaurantMenu){
            for (MenuItemBean menuItemBean :itemBean.getMenuItems()){
                menuItemBean.clearOrdered();
            }
        }

    }

    public void setRestaurantBean(RestaurantBean restaurantBean) {

        // "NULL" is only the text logged when the bean or its name is missing; the field still
        // takes the given value, null included.
        String restName = "NULL";
        if (restaurantBean != null) {
            if (!TextUtils.isEmpty(restaurantBean.getName())) {
                restName = restaurantBean.getName();
            }
        }
        Crashlytics.log("RestaurantBean was setuped " + restName);
        this.mRestaurantBean = restaurantBean;
    }

    public RestaurantBean getRestaurantBean() {
        return mRestaurantBean;
    }

    public int getPreviousFragmentId() {
        return mPreviousFragmentId;
    }

    public void setPreviousFragmentId(int value) {
        mPreviousFragmentId = value;
    }

    public String getAdditionalInfo() {
        if (mAdditionalInfo == null) return "";
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(String info) {
        mAdditionalInfo = info;
    }

    public int getNextFragmentId() {
        return mNextFragmentId;
    }

    public void setNextFragmentId(int value) {
        mNextFragmentId = value;
    }

    public ArrayList<RestaurantBean> getRestaurantList() {
        return mRestaurantList;
    }

    public void setRestaurantList(ArrayList<RestaurantBean> mRestaurantList) {
        this.mRestaurantList = mRestaurantList;
    }

    public HashSet<Long> getOrderedIds() {
        return mOrderedIds;
    }

    public double getTotalOrderSum() {
        return mTotalOrderSum;
    }

    public void setTotalOrderSum(double mTotalOrderSum) {
        this.mTotalOrderSum = mTotalOrderSum;
    }

    public int getPickUpHour() {
        return mPickUpHour;
    }

    public void setPickUpHour(int mPickUpHour) {
        this.mPickUpHour = mPickUpHour;
    }

    public int getPickUpMinute() {
        return mPickUpMinute;
    }

    public void setPickUpMinute(int mPickUpMinute) {
        this.mPickUpMinute = mPickUpMinute;
    }

    public boolean isWantDelivery() {
        return mWantDelivery;
    }

    public void setWantDelivery(boolean mWantDelivery) {
        this.mWantDelivery = mWantDelivery;
    }

    public boolean isWantTakeaway() {
        return mWantTakeaway;
    }

    public void setWantTakeaway(boolean mWantTakeaway) {
        this.mWantTakeaway = mWantTakeaway;
    }

    public int getTable() {
        return mTable;
    }

    public void setTable(int mTable) {
        this.mTable = mTable;
    }

    public String getDeliveryTelephone() {
        return mDeliveryTelephone;
    }

    public void setDeliveryTelephone(String mDeliveryTelephone) {
        this.mDeliveryTelephone = mDeliveryTelephone;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public void setDeliveryAddress(String mDeliveryAddress) {
        this.mDeliveryAddress = mDeliveryAddress;
    }

    public String getDeliveryPostcode() {
        return mDeliveryPostcode;
    }

    public void setDeliveryPostcode(String mDeliveryPostcode) {
        this.mDeliveryPostcode = mDeliveryPostcode;
    }

    public boolean isFavouritesDishesSelected() {
        return mFavouritesDishesSelected;
    }

    public void setMyFavouritesDishesSelected(boolean mMyFavouritesDishesSelected) {
        this.mFavouritesDishesSelected = mMyFavouritesDishesSelected;
    }

    public boolean isMyOrdersDishesSelected() {
        return mMyOrdersDishesSelected;
    }

    public void setMyOrdersDishesSelected(boolean mMyOrdersDishesSelected) {
        this.mMyOrdersDishesSelected = mMyOrdersDishesSelected;
    }

    /**
     * Delivery orders add getDeliveryFee to the stored sum, so a sum of 100 with a fee of 25 gives
     * 125; dine-in and takeaway return the stored sum unchanged.
     */
    public double getTotalOrderSumWithFees() {
        if (isWantDelivery()) {
            return getDeliveryFee() + getTotalOrderSum();
        } else {
            return getTotalOrderSum();
        }
    }

    /**
     * Chooses between free delivery and the stored fee by comparing a cents subtotal with offer or
     * restaurant thresholds; without a restaurant the stored fee is returned as is.
     */
    public double getDeliveryFee() {

        if (mRestaurantBean != null) {
            SpecialOffer specialOffer = null;
            if (mRestaurantBean.getSpecialOffers() != null && !mRestaurantBean.getSpecialOffers().isEmpty()) {
                // Only the first special offer in the list is considered; later offers are
                // ignored.
                specialOffer = mRestaurantBean.getSpecialOffers().get(0);
            }
            // Subtotal in cents, while the offer minimum and the free-delivery amount are whole
            // units that are multiplied by 100 before each comparison.
            double totalPrice = PriceUtils.calculateSubTotalSumCents(PriceUtils.createOrderedMenu(getRestaurantMenu()));
            float freeDeliveryFee = mRestaurantBean.getFreeDeliveryAmount();
            // offer type 1 is the free delivery offer
            if (specialOffer != null && specialOffer.getOfferTypeId() == 1L) {
                // Free from the offer minimum upward: a minimum of 150 becomes 15000, so a
                // 16000-cent subtotal pays nothing and a 14000-cent one pays the stored fee; while
                // such an offer exists, the restaurant's free-delivery amount is not checked.
                if (specialOffer.getMinimumAmount() * 100 <= totalPrice) {
                    return 0.;
                } else {
                    return this.deliveryFee;
                }
            } else {
                // Without a free-delivery offer, a positive free-delivery amount is the threshold,
                // e.g. 200 means free from a 20000-cent subtotal; an amount of 0 or below always
                // leaves the stored fee.
                if (freeDeliveryFee > 0 && totalPrice >= freeDeliveryFee * 100) {
                    return 0.;
                } else {
                    return this.deliveryFee;
                }
            }
        } else {
            return this.deliveryFee;
        }
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public boolean isBackNeed() {
        return mIsBackNeed;
    }

    public void setIsBackNeed(boolean mIsBackNeed) {
        this.mIsBackNeed = mIsBackNeed;
    }

    public void setNextDayOrder(boolean nextDayOrder) {
        mNextDayOrder = nextDayOrder;
    }

    /**
     * Null until the platform has run onCreate.
     */
    public static IWaiterApplication getInstance() {
        return mInstance;
    }

    public void setNeedShowPopUp(boolean need) {
        mNeedShowPopUp = need;
    }

    public boolean isCurrentTimeLessOpenTime() {
        return mCurrentTimeLessOpenTime;
    }

    public boolean isShowRestInfoSolo() {
        return mShowRestInfoSolo;
    }

    public void setShowRestInfoSolo(boolean mShowRestInfoSolo) {
        this.mShowRestInfoSolo = mShowRestInfoSolo;
    }

    public void setNeedUpdate(boolean mNeedUpdate) {
        this.mNeedUpdate = mNeedUpdate;
    }

    public boolean isNeedForceUpdate() {
        return mNeedForceUpdate;
    }

    public void setNeedForceUpdate(boolean mNeedForceUpdate) {
        this.mNeedForceUpdate = mNeedForceUpdate;
    }

    public boolean isNeedMakeUpdateRequest() {
        return mNeedMakeUpdateRequest;
    }

    public void setNeedMakeUpdateRequest(boolean mNeedMakeUpdateRequest) {
        this.mNeedMakeUpdateRequest = mNeedMakeUpdateRequest;
    }

    public boolean isNeedShowDialogMissingItem() {
        return mNeedShowDialogMissingItem;
    }

    public void setNeedShowDialogMissingItem(boolean mNeedShowDialogMissingItem) {
        this.mNeedShowDialogMissingItem = mNeedShowDialogMissingItem;
    }

    public boolean isNeedShowDialogMissingAddon() {
        return mNeedShowDialogMissingAddon;
    }

    public void setNeedShowDialogMissingAddon(boolean mNeedShowDialogMissingAddon) {
        this.mNeedShowDialogMissingAddon = mNeedShowDialogMissingAddon;
    }

    public ArrayList<MenuItemBean> getMissingOrderedItem() {
        return mMissingOrderedItem;
    }

    public ArrayList<MenuAddonBean.MenuAddonItem> getMissingOrderedAddons() {
        return mMissingOrderedAddons;
    }

    public boolean isUserPressChooseTimeButton() {
        return mUserPressChooseTimeButton;
    }

    public void setUserPressChooseTimeButton(boolean mUserPressChooseTimeButton) {
        this.mUserPressChooseTimeButton = mUserPressChooseTimeButton;
    }

    public boolean isUserPressAssapButton() {
        return mUserPressAssapButton;
    }

    public void setUserPressAssapButton(boolean mUserPressAssapButton) {
        this.mUserPressAssapButton = mUserPressAssapButton;
    }

    public boolean isNeedShowOverviewScreen() {
        return mNeedShowOverviewScreen;
    }

    public void setNeedShowOverviewScreen(boolean mNeedShowOverviewScreen) {
        this.mNeedShowOverviewScreen = mNeedShowOverviewScreen;
    }

    public PromoCodeResponse getPromoCodeResponse() {
        return promoCodeResponse;
    }

    public void setPromoCodeResponse(PromoCodeResponse promoCodeResponse) {
        this.promoCodeResponse = promoCodeResponse;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public Double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(Double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public long getSpecialOfferId() {
        return specialOfferId;
    }

    public void setSpecialOfferId(long specialOfferId) {
        this.specialOfferId = specialOfferId;
    }

    public String getDeliveryAreasPostCode() {
        return deliveryAreasPostCode;
    }

    public void setDeliveryAreasPostCode(String deliveryAreasPostCode) {
        this.deliveryAreasPostCode = deliveryAreasPostCode;
    }

    public UserAddressesBean getUserAddressesBean() {
        return userAddressesBean;
    }

    public void setUserAddressesBean(UserAddressesBean userAddressesBean) {
        this.userAddressesBean = userAddressesBean;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getDeliveryName() {

        return deliveryName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public boolean isGuestWantsMakeOrder() {
        return guestWantsMakeOrder;
    }

    public void setGuestWantsMakeOrder(boolean guestWantsMakeOrder) {
        this.guestWantsMakeOrder = guestWantsMakeOrder;
    }

    public boolean isDeleteProfileSelected() {
        return deleteProfileSelected;
    }

    public void setDeleteProfileSelected(boolean deleteProfileSelected) {
        this.deleteProfileSelected = deleteProfileSelected;
    }

    public ArrayList<RestaurantBean> getAllFamilyRestaurants() {
        return allFamilyRestaurants;
    }

    public void setAllFamilyRestaurants(ArrayList<RestaurantBean> allFamilyRestaurants) {
        this.allFamilyRestaurants = allFamilyRestaurants;
    }

    public boolean isReorderBtnClicked() {
        return reorderBtnClicked;
    }

    public void setReorderBtnClicked(boolean reorderBtnClicked) {
        this.reorderBtnClicked = reorderBtnClicked;
    }

    public AppCustomizationBean getAppCustomizationBean() {
        return appCustomizationBean;
    }

    public void setAppCustomizationBean(AppCustomizationBean appCustomizationBean) {
        this.appCustomizationBean = appCustomizationBean;
    }
}
