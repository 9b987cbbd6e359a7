/*
 * Lets the user choose a delivery address by typing. Each edit of the field starts a debounced
 * search request, and the results fill a RecyclerView. When the field is empty or nothing is
 * found, the saved history fills the list instead. Tapping a row fetches geocode data for that
 * place. If the geocode has a street_number component, the address is saved and the activity
 * returns to its previous fragment; otherwise a prompt appears and the continue link can still
 * return the address. The adapter holds the same ArrayList that this class clears and refills, so
 * every update changes that list in place and then notifies the adapter.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddressesRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnAddressesSelectedListener;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unchecked")
public class DeliverySearchAddressesFragment extends BaseDeliveryFragment implements OnBackButtonPressedListener {
    private static final String TAG = "DeliverySearchFragment";

    /**
     * addressesArrayList is the instance handed to the adapter in initRecyclerView, so it must be
     * cleared and refilled, never reassigned; historyAddressesList is reloaded in init and passed
     * back to DeliveryHistoryHelper on leaving.
     */
    private AddressesRecycleViewAdapter addressesAdapter;
    private ArrayList<UserAddressesBean> addressesArrayList = new ArrayList<>();
    private ArrayList<UserAddressesBean> historyAddressesList = new ArrayList<>();


    /**
     * Built in initListener, which init calls before initRecyclerView, so the adapter is
     * constructed with a non-null listener.
     */
    private OnAddressesSelectedListener listener;

    // views
    private RecyclerView addressesList;
    private TextView warningTextView;
    private TextView cantFindTextView;
    private LinearLayout noStreetNumberLl;
    private TextView continueTv;
    private TextView noStreetNumberTv;

    private FrameLayout deliveryAddressFl;
    private ImageButton clearAddresses;

    /**
     * Holds the tapped address whose geocode had no street number, so the continue link can still
     * return it; it stays null until that case occurs.
     */
    private UserAddressesBean userAddressesBean;
    /**
     * The latest search chain. It is removed from subscriptions before each new search so that at
     * most one search is live.
     */
    private Subscription searchSubscription;

    public static DeliverySearchAddressesFragment newInstance() {
        DeliverySearchAddressesFragment fragment = new DeliverySearchAddressesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The action bar is hidden here and shown again in onStop, so it is absent only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().hide();
        }
        isAddressRequest = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog(TAG + " onCreateView called");
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(),
                "DeliverySearchFragment");
        inflaterView =  inflater.inflate(R.layout.delivery_search_adrresses_fragment, container, false);

        // Created before init because setting text in the field later, for example in
        // onViewStateRestored, fires the text watcher, which adds a search to this set.
        subscriptions = new CompositeSubscription();
        init(inflaterView);
        initLocationService(inflaterView, getActivity());
        return inflaterView;
    }


    /**
     * Refills the field with the description of the address saved on the application object.
     * Setting the text fires the text watcher, so a search for that description starts at once,
     * and the cursor is then moved to the end.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (getApplication() != null && getApplication().getUserAddressesBean() != null
                && !getApplication().getUserAddressesBean().getDescription().isEmpty()) {
            inputText.setText(getApplication().getUserAddressesBean().getDescription());
            inputText.setSelection(inputText.getText().length());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    /**
     * History is loaded first so that initRecyclerView can show it. initListener must run before
     * initRecyclerView because the adapter takes the listener in its constructor.
     */
    private void init(View view) {

        historyAddressesList = DeliveryHistoryHelper.getAddresses(getActivity());

        if (view != null) {
            progressBar = view.findViewById(R.id.delivery_areas_progress_bar);
            deliveryAddressFl = view.findViewById(R.id.delivery_areas_frame_layout);

            initSearchField(view);
            initListener();
            initRecyclerView(view);
            implementCustomizations();
        }
    }

    /**
     * Every colored view here gets the same top color from the app customization bean.
     */
    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        int color = AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean);
        deliveryAddressFl.setBackgroundColor(color);
        warningTextView.setTextColor(color);
        cantFindTextView.setTextColor(color);
        noStreetNumberTv.setTextColor(color);
        continueTv.setTextColor(color);
    }

    private void initSearchField(View view) {
        clearAddresses = view.findViewById(R.id.deliavery_areas_clear_addresses_button);
        inputText = view.findViewById(R.id.delivery_areas_addresses);
        warningTextView = view.findViewById(R.id.delivery_addresses_warning);
        cantFindTextView = view.findViewById(R.id.delivery_addresses_cant_find);
        warningTextView.setText(getText(R.string.delivery_street_find_street));
        warningTextView.setVisibility(View.VISIBLE);
        noStreetNumberLl = view.findViewById(R.id.no_street_number_ll);
        noStreetNumberLl.setVisibility(View.GONE);
        noStreetNumberTv = view.findViewById(R.id.delivery_addresses_press_continue);
        continueTv = view.findViewById(R.id.delivery_addresses_continue_tv);
        SpannableString spannableString = new SpannableString(getString(R.string.warning_no_street_continue));
        // The underline runs from index 1 to length - 1 (end exclusive), so the first and last
        // characters stay plain; for a 10-character string, characters 1 through 8 are underlined.
        spannableString.setSpan(new UnderlineSpan(),  1, spannableString.length() - 1, 0);
        continueTv.setText(spannableString);
        inputText.setHint(getResources().getString(R.string.search_addresses_search));
        inputText.requestFocus();
        setTypefaces();

        InputMethodManager imm = (InputMethodManager) getMainActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // Clears the adapter's search string, resets the warning and prompt, and then empties the
        // field. The empty text fires afterTextChanged, which takes the empty-query branch and
        // shows the history.
        clearAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressesAdapter.setSearchString("");
                warningTextView.setVisibility(View.VISIBLE);
                noStreetNumberLl.setVisibility(View.GONE);
                warningTextView.setText(R.string.delivery_street_find_street);
                inputText.getText().clear();
            }
        });

        // Returns userAddressesBean, which is set only after a geocode without a street number. A
        // tap before that passes null, and getBackToPreviousScreen then leaves the stored address
        // unchanged.
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBackToPreviousScreen(userAddressesBean);
            }
        });



        // Only afterTextChanged is used. Every change, including setText from code and the clear
        // button, calls searchAddressWithText.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAddressWithText(s.toString());
            }
        });

        Util.showKeyboardAndFocusOnView(getMainActivity(), inputText);
        inputText.setSelection(inputText.getText().length());
    }


    /**
     * Runs a search for a non-empty query and shows the history for an empty one. Each call drops
     * the search of the text before it, so only the newest query is searched.
     */
    private void searchAddressWithText(final String query) {
        // The progress bar is shown up front and then hidden by the empty branch, onError or
        // onNext.
        progressBar.setVisibility(View.VISIBLE);
        cantFindTextView.setVisibility(View.GONE);
        // Removing a subscription from a CompositeSubscription also unsubscribes it, so a slower
        // result for older text can no longer reach onNext. For example, typing "ab" and then
        // "abc" leaves only the chain for "abc".
        if (searchSubscription != null) {
            subscriptions.remove(searchSubscription);
        }
        if (!query.isEmpty()) {
            warningTextView.setVisibility(View.GONE);
            noStreetNumberLl.setVisibility(View.GONE);
            // debounce keeps only an emission that is followed by 300 ms of quiet. switchMap
            // ignores the emitted string and searches for the query captured by this call. The
            // blocking findAddresses call runs off the main thread, and the second observeOn moves
            // the result back to the main thread for the view updates.
            subscriptions.add(searchSubscription =
                    RxSearch.fromSearchView(inputText)
                            .observeOn(Schedulers.io())
                            .debounce(300, TimeUnit.MILLISECONDS)
                            .switchMap(new Func1<String, Observable<ArrayList<UserAddressesBean>>>() {
                                @Override
                                public Observable<ArrayList<UserAddressesBean>> call(String s) {
                                    // The family id sent with the search is read from the string
                                    // resource family_id.
                                    return Observable.just(findAddresses(getString(R.string.family_id), query));
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ArrayList<UserAddressesBean>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("ERROR", "onError: " );
                                    progressBar.setVisibility(View.GONE);
                                    checkApiCallError(e.getMessage());
                                }

                                @Override
                                public void onNext(ArrayList<UserAddressesBean> userAddressesBeen) {
                                    progressBar.setVisibility(View.GONE);
                                    // An empty result falls back to the saved history and shows
                                    // the "can't find" text. A failed request also lands here.
                                    if (userAddressesBeen.isEmpty()) {
                                        addAddressesHistory();
                                        cantFindTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        cantFindTextView.setVisibility(View.GONE);
                                        // Clear the list since we're gonna update it
                                        progressBar.setVisibility(View.GONE);
                                        addressesList.setVisibility(View.VISIBLE);
                                        addressesArrayList.clear();
                                        addressesArrayList.addAll(userAddressesBeen);
                                        // The query is passed to the adapter here; the clear
                                        // button resets it to an empty string.
                                        addressesAdapter.setSearchString(query);
                                        addressesAdapter.notifyDataSetChanged();
                                    }
                                }
                            })
            );
        } else {
            // An empty query sends no request: the list goes back to the history and the initial
            // warning text is shown again.
            warningTextView.setText(getText(R.string.delivery_street_find_street));
            warningTextView.setVisibility(View.VISIBLE);
            noStreetNumberLl.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            addAddressesHistory();
        }

    }


    private void setTypefaces() {
        Typeface regular = IWaiterFonts.get(getActivity()).getRobotoRegular();
        inputText.setTypeface(regular);
    }


    /**
     * Returns either a new empty list or the response body list itself. The caller copies it into
     * addressesArrayList with addAll, so the adapter never holds this list.
     */
    private ArrayList<UserAddressesBean> findAddresses(String userFamilyId, String searchString) {

        ArrayList<UserAddressesBean> addressesBeanArrayList = new ArrayList<>();

        // This is a synchronous Retrofit execute. On IOException, or a non-2xx response without a
        // body, the empty list is returned, and the caller then treats it as "no results".
        try {
            ArrayList<UserAddressesBean> body = NetworkService.getInstance(getContext())
                    .getAddressesSearch(userFamilyId, searchString).execute().body();
            if (body != null) {
                addressesBeanArrayList = body;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressesBeanArrayList;
    }

    /**
     * Replaces the shown rows with the history contents. The adapter's search string is left as it
     * was.
     */
    private void addAddressesHistory() {
        addressesList.setVisibility(View.VISIBLE);
        addressesArrayList.clear();
        addressesArrayList.addAll(historyAddressesList);
        addressesAdapter.notifyDataSetChanged();
    }


    /**
     * On a row tap the description is put into the field; this fires the text watcher, so a new
     * search starts next to the geocode request for the place id.
     */
    private void initListener() {
        listener = new OnAddressesSelectedListener() {

            @Override
            public void onAddressesSelected(final UserAddressesBean bean) {
                Log.d(TAG, bean.toString());
                inputText.setText(bean.getDescription());
                warningTextView.setVisibility(View.GONE);
                noStreetNumberLl.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                subscriptions.add(NetworkService.getInstance(getContext())
                        .getGeocodeDataByPlaceId(bean.getPlaceId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeocodeBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressBar.setVisibility(View.GONE);
                                checkApiCallError(e.getMessage());

                            }

                            @Override
                            public void onNext(GeocodeBean geocodeBean) {
                                cantFindTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                // There are three outcomes. With a street number, the address
                                // leaves the screen at once. Without one, it is kept for the
                                // continue link and the prompt is shown. A null geocode shows the
                                // "can't find" text.
                                if (geocodeBean != null) {
                                    if (isStreetNumberExisted(geocodeBean)) {
                                        bean.setGeocodeBean(geocodeBean);
                                        getBackToPreviousScreen(bean);
                                    } else {
                                        bean.setGeocodeBean(geocodeBean);
                                        userAddressesBean = bean;
                                        warningTextView.setText(getString(R.string.warning_enter_your_street_number));
                                        noStreetNumberLl.setVisibility(View.VISIBLE);
                                        warningTextView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    cantFindTextView.setVisibility(View.VISIBLE);
                                }

                            }
                        })
                );

                // Runs as soon as the request is queued, not after the geocode returns.
                findFirstCommaAndSetSelection(bean);
            }
        };
    }

    /**
     * Scans the types of every address component for the exact string "street_number" and stops at
     * the first match. An empty component list gives false.
     */
    private boolean isStreetNumberExisted(GeocodeBean geocodeBean) {
        ArrayList<GeocodeBean.AddressComponent> addressComponents = geocodeBean.getAddressComponents();
        for (int i = 0; i < addressComponents.size(); i++) {
            ArrayList<String> types = addressComponents.get(i).getTypes();
            for (int j = 0; j < types.size(); j++) {
                if (types.get(j).equals("street_number")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the cursor just before the first comma of the description. For "Main St 5, Springfield"
     * the comma is at index 9, so the cursor lands after "5". With no comma the cursor is left
     * where it is.
     */
    private void findFirstCommaAndSetSelection(UserAddressesBean bean) {
        if (bean != null && !bean.getDescription().isEmpty()) {
            int index = bean.getDescription().indexOf(",");
            if (index >= 0 && inputText.getText().length() != 0) {
                inputText.setSelection(index);
            }
        }
    }

    /**
     * The adapter receives addressesArrayList itself, so later updates work through clear, addAll
     * and notifyDataSetChanged. When the history is empty, the list keeps whatever it already
     * held.
     */
    private void initRecyclerView(View view) {
        addressesList = view.findViewById(R.id.delivery_areas_list);
        addressesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (!historyAddressesList.isEmpty()) {
            addressesList.setVisibility(View.VISIBLE);
            addressesArrayList.clear();
            addressesArrayList.addAll(historyAddressesList);
        }

        addressesAdapter = new AddressesRecycleViewAdapter(getMainActivity(), listener, R.layout.delivery_addresses_item, addressesArrayList);
        addressesList.setAdapter(addressesAdapter);
        addressesList.addItemDecoration(new AddressesRecycleViewAdapter.SimpleDividerItemDecoration(getMainActivity()));

    }

    /**
     * Hides the keyboard and passes the history and the bean (possibly null) to
     * DeliveryHistoryHelper. The application's address is replaced only when the bean is non-null,
     * and then the activity's previous fragment id is selected.
     */
    private void getBackToPreviousScreen(UserAddressesBean bean) {
        Util.hideKeyboard(getActivity(), inputText);
        DeliveryHistoryHelper.saveAddresses(getContext(), historyAddressesList, bean);
        if (bean != null && getApplication() != null) {
            getApplication().setUserAddressesBean(bean);
        }
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());

    }

    /**
     * Passes null, so the address stored on the application is left as it was.
     */
    @Override
    public void onBackButtonPressed() {
        getBackToPreviousScreen(null);
    }
}
