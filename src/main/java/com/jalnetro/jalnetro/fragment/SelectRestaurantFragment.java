/*
 * Shows the restaurants of one family so the user can pick one. It reuses the list cached on the
 * application, or fetches it from the network when there is none. A single returned restaurant is
 * opened directly. A list is sorted by distance when a last known location is available, and
 * otherwise by availability. Location arrives asynchronously, possibly after a permission prompt.
 * When it does, the list is re-sorted and the user may be offered the nearest restaurant once. A
 * pick leads to the menu, or to the orders screen when the reorder flag is set on the application.
 */
package com.jalnetro.jalnetro.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.RestaurantsListAdapter;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SelectRestaurantFragment extends BaseFragment implements OnBackButtonPressedListener, RestaurantsListAdapter.OnRestaurantSelectedListener {

    public static final String SCREEN_NAME = "Select restaurant";

    private static final String TAG = "SelectRestaurant";

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 101;


    private RecyclerView mIWaiterRestaurantsRecycleView;

    private RestaurantsListAdapter mRestaurantsListAdapter;

    /**
     * Static, so it outlives any one instance. It holds whatever list was last assigned, and the
     * location and permission callbacks read it from here.
     */
    private static ArrayList<RestaurantBean> mRestaurants;

    private RestaurantBean mNearestRestaurant;
    /**
     * Set once the nearest-restaurant prompt has been shown, so a given instance offers it at most
     * once.
     */
    private boolean isNearstRestaurantDialogShown;

    /**
     * Stays null until the first non-null last known location arrives.
     */
    private Location mLocation = null;
    private FusedLocationProviderClient mFusedLocationClient;
    private ImageView familyLogo;
    private CustomTextView selectRestaurantLebel;
    private RelativeLayout conteinerRl;

    public static SelectRestaurantFragment newInstance() {
        SelectRestaurantFragment fragment = new SelectRestaurantFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_restaurant_fragment_layout, container, false);
        /**
         * for Real crash alytics
         */
        sendCrashliticLog(TAG + " onCreateView called");
        conteinerRl = view.findViewById(R.id.containerRl);
        familyLogo = view.findViewById(R.id.familyLogoIv);
        selectRestaurantLebel = view.findViewById(R.id.select_restaurant_list_title_tv);
        mIWaiterRestaurantsRecycleView = view.findViewById(R.id.restaurantsListView);
        mIWaiterRestaurantsRecycleView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        initFusedLocationProvider();
        getApplication().setNeedShowPopUp(true);
        getApplication().setRestaurantBean(null);
        getMainActivity().hideToolbar();
        clearMenu();

        // A null or empty cached list triggers a network fetch; otherwise the cached list is shown
        // without one.
        mRestaurants = getApplication().getRestaurantList();
        implementCustomization();
        if (mRestaurants == null || mRestaurants.isEmpty()) {
            requestAllRestaurants();
        } else {
            buildRestaurantsList(mRestaurants);
        }
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        AnalyticsHelper.getInstance(getContext()).logEvent("Restaurants list", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Restaurants list");
        return view;
    }

    /**
     * implements Customization for app like picture
     */
    private void implementCustomization() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        AppCustomizationUtils.implementBackground(getContext(), appCustomizationBean, conteinerRl);
        AppCustomizationUtils.implementLogo(getContext(), appCustomizationBean, familyLogo);
        selectRestaurantLebel.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    /**
     * The family id comes from a string resource, and results are delivered on the main thread. An
     * error is reported only while the fragment is attached; otherwise it is dropped.
     */
    private void requestAllRestaurants() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        NetworkService.getInstance(getApplication()).getRestaurantsById(getResources().
                getString(R.string.family_id)).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<FamilyBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error));
                        }
                    }

                    @Override
                    public void onNext(FamilyBean familyBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // This runs even when detached, so the list and family name are still
                        // stored on the application; nothing more is shown.
                        onRestaurantReceived(familyBean);
                    }
                });
    }

    /**
     * Copies the family's delivery price mode onto each restaurant before caching the list and the
     * family name.
     */
    private void onRestaurantReceived(FamilyBean familyBean) {
        ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();
        for (int i = 0; i < restaurants.size(); i++)
            restaurants.get(i).setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
        getApplication().setRestaurantList(restaurants);
        getApplication().setFamilyName(familyBean.getName());
        // A screen left before the answer came has no activity to show the list in.
        if (!isAdded()) {
            return;
        }
        // Because && binds tighter than ||, this reads as (one non-null restaurant) || screen
        // grab. With one restaurant the list is skipped and the menu opens at once. With three,
        // the list is built instead. With none, and no screen grab, nothing is shown.
        if (restaurants.size() == 1 && restaurants.get(0) != null || Util.isScreenGrab())
            goToNextFragment(restaurants.get(0));
        else if (restaurants.size() > 1) {
            mRestaurants = restaurants;
            buildRestaurantsList(mRestaurants);
        }
    }

    /**
     * Unlike goToMenu(), this does not check attachment and logs no selection event.
     */
    private void goToNextFragment(RestaurantBean restaurant) {
        getApplication().setRestaurantBean(restaurant);
        getMainActivity().selectFragment(1);

    }

    private void clearMenu() {
        getApplication().setRestaurantMenu(null);
    }


    private void goToMenu(RestaurantBean restaurant) {
        if (isAdded() && restaurant != null) {
            MixpanelHelper.getInstance(getActivity()).trackRestaurantSelectedEvent(restaurant);
            getApplication().setRestaurantBean(restaurant);
            getMainActivity().selectFragment(1);
        }
    }


    /**
     * Inspects only the first restaurant, so it relies on the list already being sorted by
     * distance. A negative distance counts as unknown. Example with lowestDistance 500: a first
     * distance of 320 returns that restaurant, while 600 or -1 returns null.
     */
    private RestaurantBean getNearestRestaurant(ArrayList<RestaurantBean> restaurants, int lowestDistance) {
        if (restaurants.size() > 0 && restaurants.get(0).getDistanceToUser() >= 0 && restaurants.get(0).getDistanceToUser() < lowestDistance)
            return restaurants.get(0);
        return null;
    }

    /**
     * getLocation() works asynchronously and may only request permission. The result therefore
     * reflects a location stored earlier, so on first use it is usually false, and the callbacks
     * re-sort the list later.
     */
    private boolean isLocationAccepted() {
        if (mFusedLocationClient == null) {
            initFusedLocationProvider();
        }
        getLocation();
        return mLocation != null;
    }

    /**
     * On failure the exception is printed and the client is left as it was.
     */
    private void initFusedLocationProvider() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getMainActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without permission, the request is sent and nothing else happens; the answer comes back
     * through onRequestPermissionsResult().
     */
    private void getLocation() {
        // getting last known location, asking for the permission first if needed
        if (ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(getMainActivity(), new OnSuccessListener<Location>() {
                    // Only the first location found is kept; later results are ignored, so the
                    // list is re-sorted, and the nearest restaurant offered, at most once from here.
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null && mLocation == null) {
                            mLocation = location;
                            updateRestaurantList(mRestaurants, mLocation);
                            if (isAdded() && mRestaurants != null && !isNearstRestaurantDialogShown) {
                                showNearestRestaurantMessage(mRestaurants);
                            }
                        }
                    }
                })
                .addOnFailureListener(getMainActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLocation = null;
                    }
                });
    }

    /**
     * On a grant, getLocation() starts an async lookup. The update that follows uses whatever
     * location is already stored, and does nothing while that is still null, so the success
     * callback does the actual re-sort.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
                updateRestaurantList(mRestaurants, mLocation);
            } else {
                mLocation = null;
            }
        }
    }

    /**
     * An empty list leaves the screen without an adapter. Otherwise the list is sorted, shown,
     * offered for the nearest prompt and stored back on the application.
     */
    private void buildRestaurantsList(ArrayList<RestaurantBean> restaurants) {
        if (!restaurants.isEmpty()) {
            if (isLocationAccepted()) {
                RestaurantUtils.setDistanceToRestaurantList(restaurants, mLocation);
                RestaurantUtils.sortRestaurantsByDistance(restaurants, getMainActivity());
            } else {
                RestaurantUtils.sortRestaurantsByAvailable(restaurants, getMainActivity());
            }

            mRestaurantsListAdapter = new RestaurantsListAdapter(getMainActivity(),
                    R.layout.select_restaurants_list_row_layout, restaurants, this);
            mIWaiterRestaurantsRecycleView.setAdapter(mRestaurantsListAdapter);
            mIWaiterRestaurantsRecycleView.setEnabled(true);

            if (!isNearstRestaurantDialogShown) {
                showNearestRestaurantMessage(restaurants);
            }
            getApplication().setRestaurantList(restaurants);
        }
    }

    /**
     * A null location leaves the list untouched. The adapter is refreshed only if the list has
     * already been built.
     */
    private void updateRestaurantList(ArrayList<RestaurantBean> restaurants, Location location) {
        if (location != null) {
            RestaurantUtils.setDistanceToRestaurantList(restaurants, location);
            RestaurantUtils.sortRestaurantsByDistance(restaurants, getMainActivity());
            if (mRestaurantsListAdapter != null) {
                mRestaurantsListAdapter.updateList(restaurants);
            }
        }
    }

    /**
     * Offers the first restaurant only when it is closer than 500 (in the units RestaurantUtils
     * stores), there is more than one restaurant, no prompt has been shown yet and the reorder
     * flow is not active.
     */
    private void showNearestRestaurantMessage(ArrayList<RestaurantBean> restaurants) {
        IWLogs.e(TAG, "mRestaurantsListAdapter built");
        mNearestRestaurant = getNearestRestaurant(restaurants, 500);
        if (mNearestRestaurant != null && !isNearstRestaurantDialogShown && restaurants.size() > 1 && !getApplication().isReorderBtnClicked()) {
            showRestaurantConfirmMessage(mNearestRestaurant);
        }
    }

    private void showRestaurantConfirmMessage(RestaurantBean nearestRestaurant) {
        String message = getString(R.string.select_restaurant_are_you_located) + nearestRestaurant.getName() + " ?";
        // Set before the dialog opens, so any later call skips the prompt even if the user ignores
        // it.
        isNearstRestaurantDialogShown = true;
        // "Yes" opens the menu for that restaurant; "No" only closes the dialog.
        Util.showDialog(null, message, getMainActivity(), (dialog, id) -> goToMenu(nearestRestaurant), getString(R.string.dialog_btn_yes_cap), (dialog, id) -> {
        }, getString(R.string.dialog_btn_no_cap));
    }


    @Override
    public void onBackButtonPressed() {
        if (isAdded()) {
            // Back leads to fragment 23, but only while attached.
            getMainActivity().selectFragment(23);
        }
    }

    @Override
    public void onRestaurantSelectedListener(RestaurantBean restaurantBean) {
        if (restaurantBean != null) {
            if (getApplication().isReorderBtnClicked()) {
                goToMyOrdersScreen(restaurantBean);
            } else {
                goToMenu(restaurantBean);
                AnalyticsHelper.getInstance(getMainActivity()).logEvent("Enter menu", null);
            }
        }
    }

    /**
     * Stores the choice first, since the screen at index 3 is selected right after.
     */
    private void goToMyOrdersScreen(RestaurantBean restaurantBean) {
        getApplication().setRestaurantBean(restaurantBean);
        getMainActivity().selectFragment(3);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /**
         * for Real crash alytics
         */
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
