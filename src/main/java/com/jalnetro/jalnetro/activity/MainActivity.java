/*
 * Hosts one content container and swaps fragments into it, picking each by its index in a list
 * that FragmentOptions fills. onCreate builds the toolbar, drawer and burger icon, tints them from
 * the application's customization bean, and then shows a DeliveryCollectionFirstFragment with the
 * index set to -1. Drawer clicks and fragments call selectFragment. It may redirect to index 2 and
 * record previous and next ids on the application object before it replaces the fragment. Back
 * presses close the drawer, go to the current fragment's listener, or finish the task when the
 * index is -1. A resume that comes more than two hours after onStop recreates the activity.
 */
package com.jalnetro.jalnetro.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours. The int product fits without overflow
     * before it widens to long. onResume compares it with the time elapsed since onStop.
     */
    private static final long HOUR_TO_RESTART = 1000 * 60 * 60 * 2;

    /**
     * Identifiers given to the drawer items. The click listener compares these constants with the
     * clicked position, not with the item identifier.
     */
    public static final int DRAWER_ITEM_NEW_ORDER = 1;
    public static final int DRAWER_ITEM_PROFILE = 2;
    public static final int DRAWER_ITEM_MY_ORDERS = 3;
    public static final int DRAWER_ITEM_MY_FAVOURITES = 4;
    public static final int DRAWER_ITEM_SETTINGS = 5;

    private Drawer drawer;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ImageView mBurgerIv;
    private CustomTextView appTitle;
    private RelativeLayout basketWithPriceRl;
    private CustomTextView totalPrice;
    private ImageButton basketIv;
    private TextView numberOfItems;
    /**
     * Index into mFragments of the fragment now shown. -1 means the start fragment, which is not
     * in the list, and a back press then calls finishAffinity.
     */
    private int mCurrentFragmentIndex;
    /**
     * Filled once in onCreate. selectFragment and back handling index it directly and reuse the
     * same Fragment instances on every switch.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private boolean mCountDownEnabled = false;
    private CallbackManager mCallbackManager;
    private MixpanelHelper mMixpanelHelper;
    private RelativeLayout mainContainer;
    /**
     * The index that was current before the last selectFragment call, which can be -1.
     */
    private int mRealPreviousFragmentId;
    private String userEmailTemp;
    private long stopTime;
    /**
     * Set in onStop and never cleared here. A recreated instance starts with false, so the
     * two-hour check only applies after a new stop.
     */
    private boolean mNeedToRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWLogs.d(TAG, "onCreate() called");
        mMixpanelHelper = MixpanelHelper.getInstance(this);
        mCallbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.main_fragment_activity_layout);
        progressBar = findViewById(R.id.main_activity_pb);
        mainContainer = findViewById(R.id.containerRl);
        // Must run before initStartFragment, which hides mBurgerIv. It also needs progressBar
        // already found, because implementCustomisations tints its drawable.
        initDrawerToolbarAndOrderNowFAB();

        // Initialises the ImageLoader singleton with a default configuration every time onCreate
        // runs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // The list must be filled before any selectFragment call can index it.
        FragmentOptions.initFragmentsList(mFragments);
        initStartFragment();
        printKeyHash();
    }

    /**
     * On API 21 and above, clearing the translucent flag and adding the draws-bar-backgrounds flag
     * lets setStatusBarColor take effect. Below 21 the bar keeps its theme colour.
     */
    private void setupColorOfStatusBar() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(AppCustomizationUtils.getTopCustomizationColor(getApplicationContext(),getIWApplication().getAppCustomizationBean()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initStartFragment pass the new extras, not the launch
        // extras, to the start fragment.
        setIntent(intent);
        initStartFragment();
        IWLogs.i(TAG, "onNewIntent: " + intent.toString());
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplication());
        long currentTime = System.currentTimeMillis();
        // Recreates only if onStop has run and more than two hours have passed. For example, a
        // stop at time T followed by a resume at T + 7,200,001 ms recreates the activity, while a
        // resume at T + 7,200,000 does not.
        if(mNeedToRestart && currentTime - stopTime > HOUR_TO_RESTART) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNeedToRestart = true;
        // Records when the activity left the screen, for the comparison in onResume.
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // Bypasses the default back behaviour entirely, so only the drawer and the current
        // fragment's listener decide what back does.
        onBackButtonPressed();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        initToolbarBasket();
        setSupportActionBar(toolbar);
    }

    /**
     * The basket block and the item count start hidden. Fragments reach them through the getters
     * below to show and fill them.
     */
    private void initToolbarBasket() {
        basketWithPriceRl = findViewById(R.id.basket_layout);
        basketWithPriceRl.setVisibility(View.GONE);
        basketIv = findViewById(R.id.select_dishes_shop_basket);
        numberOfItems = findViewById(R.id.select_dishes_number_of_items);
        numberOfItems.setVisibility(View.GONE);
        totalPrice = findViewById(R.id.select_dishes_total_price);
    }

    public void hideBasketViews() {
        basketWithPriceRl.setVisibility(View.GONE);
        // Clears the price as well as hiding the block, so the next fragment that shows it starts
        // with empty text.
        totalPrice.setText("");
    }

    private void initDrawer() {
        drawer = new DrawerBuilder(this)
                .withHeader(R.layout.layour_drawer_header)
                .addDrawerItems(
                        initDrawerItems()
                )
                .withOnDrawerItemClickListener(
                        getOnDrawerItemClickListener()
                )
                .build();

    }

    /**
     * Order matters: appTitle and toolbar must be found and mBurgerIv created before
     * implementCustomisations tints them.
     */
    private void initDrawerToolbarAndOrderNowFAB() {
        appTitle = findViewById(R.id.toolbar_title);
        initToolbar();
        initDrawer();
        initBurgerIcon();
        implementCustomisations();
    }

    private void implementCustomisations() {
        AppCustomizationBean appBean = getIWApplication().getAppCustomizationBean();
        // The toolbar colour changes only when a bean exists and its first gradient colour is set.
        // Otherwise the layout's colour stays.
        if (appBean != null) {
            if (appBean.getBackgroundGradientFirst() != null) {
                int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(getApplicationContext(),appBean);
                toolbar.setBackgroundColor(topCustomizationColor);


            }
        }
        // The text colour is applied whether or not the bean is null. It tints the title, the
        // burger background and the progress spinner by multiplying.
        int textColor = AppCustomizationUtils.getTextColor(getApplicationContext(), getIWApplication().getAppCustomizationBean());
        appTitle.setTextColor(textColor);

        setupColorOfStatusBar();

        mBurgerIv.getBackground().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        progressBar.getIndeterminateDrawable().setColorFilter(
                textColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The burger icon toggles the drawer open or closed on each tap.
     */
    private void initBurgerIcon() {
        mBurgerIv = findViewById(R.id.burger_iv);
        mBurgerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    drawer.openDrawer();
                }
            }
        });
    }

    @NonNull
    private IDrawerItem[] initDrawerItems() {
        // Each item uses the same drawable for its selected and unselected icon.
        return new IDrawerItem[]{
                initPrimaryDrawerItem(DRAWER_ITEM_NEW_ORDER, R.string.navigation_drawer_order_now, R.drawable.navigation_order_now, R.drawable.navigation_order_now),
                initPrimaryDrawerItem(DRAWER_ITEM_PROFILE, R.string.navigation_drawer_profile, R.drawable.navigation_profile, R.drawable.navigation_profile),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_ORDERS, R.string.navigation_drawer_my_orders, R.drawable.navigation_my_orders, R.drawable.navigation_my_orders),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_FAVOURITES, R.string.navigation_drawer_favourites, R.drawable.navigation_favourites, R.drawable.navigation_favourites),
                initPrimaryDrawerItem(DRAWER_ITEM_SETTINGS, R.string.navigation_drawer_settings, R.drawable.navigation_settings, R.drawable.navigation_settings)
        };
    }

    private PrimaryDrawerItem initPrimaryDrawerItem(long itemId, @StringRes int stringResId, @DrawableRes int iconNotSelectedResId, @DrawableRes int iconSelectedResId) {
        return new PrimaryDrawerItem()
                .withIdentifier(itemId)
                .withName(stringResId)
                .withIcon(iconNotSelectedResId)
                .withSelectedColorRes(R.color.material_drawer_background)
                .withSelectedTextColor(AppCustomizationUtils.getBannerColor(getApplicationContext(), getIWApplication().getAppCustomizationBean()))
                .withSelectedIcon(iconSelectedResId)
                .withTypeface(IWaiterFonts.get(getApplicationContext()).getRobotoMedium());
    }

    @NonNull
    @Contract(pure = true)
    private Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                // Maps drawer position to fragment index: 1→1, 2→9, 3→3, 4→4, 5→7. Any other
                // position, such as a header click, selects nothing.
                switch (position) {
                    case DRAWER_ITEM_NEW_ORDER:
                        selectFragment(1);
                        break;

                    case DRAWER_ITEM_PROFILE:
                        selectFragment(9);
                        break;

                    case DRAWER_ITEM_MY_ORDERS:
                        selectFragment(3);
                        break;

                    case DRAWER_ITEM_MY_FAVOURITES:
                        selectFragment(4);
                        break;

                    case DRAWER_ITEM_SETTINGS:
                        selectFragment(7);
                        break;
                }

                return false;
            }
        };
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public IWaiterApplication getIWApplication() {
        // Works only while the manifest's application class is IWaiterApplication; any other class
        // makes this cast throw.
        return ((IWaiterApplication) getApplication());
    }

    /**
     * For each signing certificate of the package, takes a SHA digest and logs it Base64-encoded.
     * Any exception, such as the package not being found or the algorithm being unavailable, is
     * caught and ignored, so nothing is logged then.
     */
    private void printKeyHash() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo("com.jalnetro.jalnetro", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                IWLogs.d("KeyHash:", keyHash);
            }
        } catch (Exception e1) {
        }
    }

    public void showProgressBar() {
        // INVISIBLE keeps the content's layout space while the spinner shows. The main container
        // gets the customized background meanwhile, and hideProgressBar resets it to white.
        findViewById(R.id.content_container).setVisibility(View.INVISIBLE);
        AppCustomizationUtils.implementBackground(getApplicationContext(), getIWApplication().getAppCustomizationBean(),mainContainer);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.content_container).setVisibility(View.VISIBLE);
        mainContainer.setBackgroundColor(Color.WHITE);
    }

    private void initStartFragment() {
        // Hides the burger and shows the start fragment with the current intent's extras as
        // arguments. The index is set to -1 so a back press leaves the app.
        mBurgerIv.setVisibility(View.GONE);
        Fragment fragment = new DeliveryCollectionFirstFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment);

        // A plain commit, unlike replaceFragment, so it throws if it runs after the state has been
        // saved.
        transaction.commit();
        mCurrentFragmentIndex = -1;
    }

    public void selectFragment(int fragmentToSwitch) {

        IWLogs.e(TAG, "fragment to switch= " + mCurrentFragmentIndex);
        // Index 1 shows the burger and pans the window for the keyboard. Every other index hides
        // the basket and the burger and resizes the window instead.
        if (fragmentToSwitch != 1) {
            hideBasketViews();
            mBurgerIv.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mBurgerIv.setVisibility(View.VISIBLE);
        }
        // screens that need a logged-in user are redirected to the login screen first
        if (Util.isNeedLogin(MainActivity.this)
                && (fragmentToSwitch == 9
                || fragmentToSwitch == 3
                || fragmentToSwitch == 4
                || fragmentToSwitch == 8
                || fragmentToSwitch == 12 && !getIWApplication().isGuestWantsMakeOrder()
                || fragmentToSwitch == 5 && !getIWApplication().isNeedShowOverviewScreen()))
         {
            // Because && binds tighter than ||, the guest check only applies to 12 and the
            // overview check only to 5. For 5 or 12 the previous id becomes 5, for 8 it becomes 7,
            // and otherwise it becomes 1. The requested index is stored as next and index 2 is
            // shown. For example, selectFragment(8) while login is needed stores previous 7 and
            // next 8, then shows mFragments.get(2).
            if (fragmentToSwitch == 5
                    || fragmentToSwitch == 12) {
                getIWApplication().setPreviousFragmentId(5);
            } else {
                getIWApplication().setPreviousFragmentId(fragmentToSwitch == 8 ? 7 : 1);
            }
            getIWApplication().setNextFragmentId(fragmentToSwitch);
            fragmentToSwitch = 2;
        } else if (fragmentToSwitch == 8) {
            getIWApplication().setPreviousFragmentId(mCurrentFragmentIndex == 15 ? 15 : 7);
            getIWApplication().setNextFragmentId(mCurrentFragmentIndex == 15 ? 10 : 7);
        }
        replaceFragment(mFragments.get(fragmentToSwitch));
        // Recorded after the switch, so it holds the index from before this call, which may be -1.
        mRealPreviousFragmentId = mCurrentFragmentIndex;
        mCurrentFragmentIndex = fragmentToSwitch;
        IWLogs.d(TAG, "fragment changing = " + fragmentToSwitch);
    }

    /**
     * Skipped when the activity is finishing. commitAllowingStateLoss lets a switch that arrives
     * after onSaveInstanceState go through instead of throwing.
     */
    private void replaceFragment(Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.content_container, fragment)
                    .commitAllowingStateLoss();
        }
    }



    private void onBackButtonPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            callOnBackButtonPressedActionInChild();
        }
    }

    /**
     * The current fragment handles back through OnBackButtonPressedListener. If it does not
     * implement it, the ClassCastException is caught and logged, and the press does nothing. At
     * -1, finishAffinity closes this activity and the ones below it in the task that share its
     * affinity.
     */
    private void callOnBackButtonPressedActionInChild() {
        try {
            if (mCurrentFragmentIndex != -1) {
                ((OnBackButtonPressedListener) mFragments.get(mCurrentFragmentIndex)).onBackButtonPressed();
            } else {
                finishAffinity();
            }
        } catch (Exception e) {
            IWLogs.e(TAG, "This fragment doesn't implemented OnBackButtonPressedListener interface");
            e.printStackTrace();
        }
    }

    public int getRealPreviousFragmentId() {
        return mRealPreviousFragmentId;
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * This activity only stores the flag; fragments read and set it.
     */
    public boolean isCountDownEnabled() {
        return mCountDownEnabled;
    }

    public void setCountDownEnabled(boolean countDownEnabled) {
        mCountDownEnabled = countDownEnabled;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Resets the order state held on the application singleton. The ASAP choice is set to true,
     * the pickup hour and minute to -1, and the other choices to null or false.
     */
    public void clearAllDataFromApplication() {
        IWaiterApplication.getInstance().setOrderedMenu(null);
        IWaiterApplication.getInstance().getOrderedIds().clear();
        IWaiterApplication.getInstance().setAdditionalInfo(null);
        IWaiterApplication.getInstance().setZeroQuantityInMenu();
        IWaiterApplication.getInstance().setWantDelivery(false);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(false);
        IWaiterApplication.getInstance().setUserPressAssapButton(true);
        IWaiterApplication.getInstance().setWantTakeaway(false);
        IWaiterApplication.getInstance().setPickUpHour(-1);
        IWaiterApplication.getInstance().setPickUpMinute(-1);
        IWaiterApplication.getInstance().setRestaurantMenu(null);
        IWaiterApplication.getInstance().setMethod(null);
        IWaiterApplication.getInstance().setPaymentMethodToken(null);
        IWaiterApplication.getInstance().setUserAddressesBean(null);
        IWaiterApplication.getInstance().setDeliveryName(null);
        IWaiterApplication.getInstance().setDeliveryAreasPostCode(null);
    }

    /**
     * Lets a fragment change the index that back handling and the next selectFragment use, without
     * replacing any fragment.
     */
    public void setCurrentFragmentIndex(int mCurrentFragmentIndex) {
        this.mCurrentFragmentIndex = mCurrentFragmentIndex;
    }

    public View getContainerView() {
        return findViewById(R.id.myCoordinatorLayout);
    }

    public CustomTextView getAppTitle() {
        return appTitle;
    }

    public RelativeLayout getBasketWithPriceRl() {
        return basketWithPriceRl;
    }

    public ImageButton getBasketIv() {
        return basketIv;
    }

    public TextView getNumberOfItems() {
        return numberOfItems;
    }

    public CustomTextView getTotalPrice() {
        return totalPrice;
    }

    /**
     * Holds an email string between fragments; nothing in this activity reads it.
     */
    public String getUserEmailTemp() {
        return userEmailTemp;
    }

    public void setUserEmailTemp(String userEmailTemp) {
        this.userEmailTemp = userEmailTemp;
    }
}
