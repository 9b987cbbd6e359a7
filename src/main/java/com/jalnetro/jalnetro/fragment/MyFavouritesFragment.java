/*
 * Shows the favourite dishes of the current restaurant. onCreateView first requests the full menu,
 * stores OrderUtils.reformatMenu of it on the application object, and only then requests the
 * favourites. The favourites are shown through an adapter that also receives the stored menu. The
 * adapter's callbacks show or hide the place-order button, which flags the favourites selection on
 * the application and selects fragment 5. The progress bar shown before the menu request is hidden
 * when either request fails, when the menu is null, or when the favourites arrive.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.adapters.MyFavouritesListAdapter;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unchecked")
public class MyFavouritesFragment extends BaseFragment implements OnBackButtonPressedListener {

    /**
     * Sent to both the analytics and the Mixpanel screen trackers in onCreateView.
     */
    public static final String SCREEN_NAME = "Favourites";
    private static final String TAG = "MyFavouritesFragment";
    private RecyclerView mMyFavouritesListView;
    private Button mPlaceOrderButton;

    @Override
    public void onBackButtonPressed() {
        getMainActivity().selectFragment(1);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");

        // Created before updateMenu, which adds the first request to this set.
        subscriptions = new CompositeSubscription();
        View inflaterView = inflater.inflate(R.layout.my_favourites_fragment_layout, container,
                false);

        mMyFavouritesListView = inflaterView.findViewById(R.id.my_favourites_list_view);
        mMyFavouritesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaceOrderButton = inflaterView.findViewById(R.id.my_favourites_place_order);
        mPlaceOrderButton.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        TextView backTextView = inflaterView.findViewById(R.id.my_favourites_back_tv);
        // The favourites flag is set on the application before fragment 5 is selected.
        mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getApplication().setMyFavouritesDishesSelected(true);
                getMainActivity().selectFragment(5);
            }
        });

        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().selectFragment(1);
            }
        });

        // Starts the chain: menu request, then onMenuReceived, then getFavourites.
        updateMenu();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return inflaterView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_favourites);
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_MY_FAVOURITES;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    public static MyFavouritesFragment newInstance() {
        MyFavouritesFragment fragment = new MyFavouritesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * A null list is reported through checkApiCallError with the favourite-dishes error text, and
     * the list view stays without an adapter.
     */
    private void onFavouritesReceived(ArrayList<MenuCategoryBean> menu) {
        if (menu != null) {
            initFavoritesList(menu);
        } else {
            checkApiCallError(getString(R.string.restaurant_main_menu_menu_error_favourite_dishes));
        }
    }

    /**
     * The adapter's menu argument is the one onMenuReceived stored just before getFavourites ran,
     * so it belongs to this restaurant. In this fragment the button's visibility changes only
     * through these two callbacks.
     */
    private void initFavoritesList(ArrayList<MenuCategoryBean> menu) {
        MyFavouritesListAdapter adapter = new MyFavouritesListAdapter(getActivity(),
                R.layout.menu_category_item_layout, menu, getApplication().getRestaurantMenu());
        adapter.setListener(new MyFavouritesListAdapter.OnDishOrderedListener() {
            @Override
            public void onIfAtLeastOneDishOrdered(ArrayList<MenuCategoryBean> sortedDishes) {
                mPlaceOrderButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingOrdered() {
                mPlaceOrderButton.setVisibility(View.GONE);
            }
        });

        mMyFavouritesListView.setAdapter(adapter);
        adapter.checkOrderedItems();
    }

    /**
     * Called only after a non-null menu. The progress bar is hidden only while the fragment is
     * added, because getMainActivity needs an attached activity. Both failure and a null list
     * report the same error text.
     */
    private void getFavourites() {

        subscriptions.add(NetworkService.getInstance(getContext()).getFavoritesItems(getRestaurantId())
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
                        }
                        checkApiCallError(getString(R.string.restaurant_main_menu_menu_error_favourite_dishes));
                    }

                    @Override
                    public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeen) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onFavouritesReceived(menuCategoryBeen);
                    }
                })
        );
    }

    /**
     * A failed menu request leaves the screen through onBackButtonPressed. On success the progress
     * bar stays visible until the favourites call ends or the menu turns out null.
     */
    private void updateMenu() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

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
                        }
                        onBackButtonPressed();
                    }

                    @Override
                    public void onNext(ArrayList<MenuCategoryBean> menuCategoryBeens) {
                        onMenuReceived(menuCategoryBeens);
                    }
                })
        );
    }

    private long getRestaurantId() {
        return getApplication().getRestaurantBean().getId();
    }

    /**
     * A null menu only hides the progress bar: no error is shown and no favourites are requested.
     */
    private void onMenuReceived(ArrayList<MenuCategoryBean> menu) {
        if (menu != null) {
            getApplication().setRestaurantMenu(OrderUtils.reformatMenu(menu));
            getFavourites();
        } else if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
