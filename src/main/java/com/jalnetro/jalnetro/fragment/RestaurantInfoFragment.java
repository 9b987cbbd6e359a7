/*
 * Shows the current restaurant's details: name, address, phone, owner name and email, a
 * cancellation line with a support number, and opening hours for each weekday. onCreateView finds
 * the views, sets up remote config, then fills each view from the application's restaurant bean,
 * hiding a view when its value is missing or, for owner fields, when the restaurant is not German.
 * Tapping the phone or the cancellation line opens the dialer. The OK button and the back press
 * both return to fragment 1 or 7, depending on a solo-display flag held by the application.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomCancellationView;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RestaurantInfoFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "MyProfileFragment";
    private CustomTextView nameTv;
    private CustomTextView addressTv;
    private CustomTextView phoneTv;
    private CustomTextView ownerName;
    private CustomTextView ownerEmail;
    private CustomTextView cancellationTextInfo;
    public static final String SCREEN_NAME = "Restaurant Info";

    @Override
    protected long getSelectedItem() {
        // Reports the settings drawer item as the selection while this screen is shown.
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    private Button mOkBtn;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog("MyProfileFragment onCreateView called");
        View view = inflater.inflate(R.layout.restaurant_info_fragment_layout, container, false);
        nameTv = view.findViewById(R.id.rest_info_name_tv);
        ownerName = view.findViewById(R.id.rest_info_owner_name_tv);
        ownerEmail = view.findViewById(R.id.rest_info_owner_email_tv);
        addressTv = view.findViewById(R.id.rest_info_addr_tv);
        phoneTv = view.findViewById(R.id.rest_info_phone_tv);
        cancellationTextInfo = view.findViewById(R.id.rest_cancellation);
        mOkBtn = view.findViewById(R.id.rest_info_ok_btn);

        // Has to run before setupCancellationText, which reads mFirebaseRemoteConfig.
        initFirebaseRemoteConfig();

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        // rest may be null; every setup method below except setupCancellationText checks for that
        // itself.
        RestaurantBean rest = getApplication().getRestaurantBean();
        setupRestaurantName(rest);
        setupRestaurantOwnerName(rest);
        setupRestaurantOwnerEmail(rest);
        setupRestaurantAddress(rest);
        setupRestaurantPhone(rest);
        setupCancellationText(rest);
        setRestaurantOpenHours(view, rest);
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    private void initFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches are limited to one per 3600 seconds, and until fetched values are activated the
        // XML defaults resource supplies them; no fetch is started here.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void setupCancellationText(RestaurantBean rest) {
        // The same support number is put into the text and dialled on tap.
        String supportNumber = CustomCancellationView.Companion.getSupportNumber(rest,mFirebaseRemoteConfig );
        cancellationTextInfo.setText(getString(R.string.to_cancel_change_order_call, supportNumber));
        cancellationTextInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoneDial(supportNumber);

            }
        });
    }

    private void setupRestaurantOwnerName(RestaurantBean rest) {
        // Owner name is shown only for a non-null German restaurant with a non-empty contact; in
        // every other case it is hidden.
        if (rest != null && RestaurantUtils.isGermanRestaurant(rest) && !Util.isEmptyProfileString(rest.getOwnerContact())) {
            ownerName.setVisibility(View.VISIBLE);
            ownerName.setText(rest.getOwnerContact());
        } else {
            ownerName.setVisibility(View.GONE);
        }
    }

    private void setupRestaurantOwnerEmail(RestaurantBean rest) {
        // Same rule as the owner name, applied to the owner email.
        if (rest != null && RestaurantUtils.isGermanRestaurant(rest)
                && !Util.isEmptyProfileString(rest.getOwnerEmail())) {
            ownerEmail.setVisibility(View.VISIBLE);
            ownerEmail.setText(rest.getOwnerEmail());
        } else {
            ownerEmail.setVisibility(View.GONE);
        }
    }

    private void setupRestaurantPhone(RestaurantBean rest) {
        // The listener reads rest.getPhone() again at tap time; with no restaurant or no phone the
        // view is hidden.
        if (rest!= null && !Util.isEmptyProfileString(rest.getPhone())) {
            phoneTv.setText(rest.getPhone());
            phoneTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPhoneDial(rest.getPhone());
                }
            });
        } else {
            phoneTv.setVisibility(View.GONE);
        }
    }

    private void setupRestaurantAddress(RestaurantBean rest) {
        // Hidden when there is no restaurant or the address is empty.
        if (rest != null && !Util.isEmptyProfileString(rest.getAddress())) {
            addressTv.setText(rest.getAddress());
        } else {
            addressTv.setVisibility(View.GONE);
        }
    }

    private void setupRestaurantName(RestaurantBean rest) {
        // Hidden when there is no restaurant or the name is empty.
        if (rest != null && !Util.isEmptyProfileString(rest.getName())) {
            nameTv.setText(rest.getName());
        } else {
            nameTv.setVisibility(View.GONE);
        }
    }

    private void implementCustomizations() {

        AppCustomizationBean bean = getApplication().getAppCustomizationBean();
        // OK button colors follow the app customization bean.
        mOkBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), bean));
        mOkBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), bean));
    }


    private void setRestaurantOpenHours(View view, RestaurantBean rest) {
        TextView monday = view.findViewById(R.id.rest_info_monday_oh_tv);
        TextView thuesday = view.findViewById(R.id.rest_info_tuesday_oh_tv);
        TextView wednesday = view.findViewById(R.id.rest_info_wednesday_oh_tv);
        TextView thursday = view.findViewById(R.id.rest_info_thursday_oh_tv);
        TextView friday = view.findViewById(R.id.rest_info_friday_oh_tv);
        TextView saturday = view.findViewById(R.id.rest_info_saturday_oh_tv);
        TextView sunday = view.findViewById(R.id.rest_info_sunday_oh_tv);
        ArrayList<TextView> dayViews = new ArrayList<>();
        dayViews.add(monday);
        dayViews.add(thuesday);
        dayViews.add(wednesday);
        dayViews.add(thursday);
        dayViews.add(friday);
        dayViews.add(saturday);
        dayViews.add(sunday);
        // The i-th view is matched to getOpenTime()[i], so the array has to run Monday to Sunday
        // with at least seven entries, or indexing throws ArrayIndexOutOfBoundsException. Closed
        // days get the closed text in red.
        for (int i = 0; i < dayViews.size(); i++) {
            TextView textView = dayViews.get(i);
            if (rest != null) {
                RestaurantBean.OpenTime openTime = rest.getOpenTime()[i];
                if (openTime.isClosed()) {
                    textView.setText(getString(R.string.rest_info_closed));
                    textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
                } else {
                    // Open days show "from - to" and keep the layout's text color.
                    textView.setText(openTime.getOpenHourFromString() + " - " + openTime.getOpenHourToString());
                }
            } else {
                // no restaurant: every day is shown as closed
                textView.setTextColor(getResources().getColor(R.color.iwaiter_closed_red));
                textView.setText(getString(R.string.rest_info_closed));
            }

        }

    }

    public static RestaurantInfoFragment newInstance() {
        RestaurantInfoFragment frag = new RestaurantInfoFragment();

        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        if (getActivity() != null) {
            // The solo flag is cleared before leaving, so it holds for one visit only: with it set
            // fragment 1 is shown, otherwise fragment 7. Nothing happens once the fragment has no
            // activity.
            if (getApplication().isShowRestInfoSolo()) {
                getApplication().setShowRestInfoSolo(false);
                ((MainActivity) getActivity()).selectFragment(1);
            } else
                ((MainActivity) getActivity()).selectFragment(7);
        }
    }

    private void openPhoneDial(String number) {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call, and
        // Uri.fromParts escapes the number. The intent is started only when some app resolves it,
        // so on a device without a dialer the tap does nothing.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        if (intent.resolveActivity(getApplication().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MyProfileFragment onDestroyView called");
    }
}
