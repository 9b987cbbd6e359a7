/*
 * Shows the signed-in user's profile, lets the user edit it, and sends the edits to the back end.
 * The five fields from mName to mPhone hold the profile between views: fillFields copies them into
 * the views, and saveProfile reads them back through keepEdits. Leaving for the address or
 * postcode search first copies the typed text into those fields, and on return applySearchResult
 * merges in what was picked. On any other entry the stored profile is shown at once, and the
 * server's copy replaces it when the reply arrives. The re-opt-in reminders are worked out again
 * from the stored opt-in data whenever the user opts in.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.views.CustomReOptInReminderView;
import com.jalnetro.jalnetro.views.CustomTextView;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Profile screen (index 9): shows and edits name, address, floor, postcode and phone, and saves
 * them with User/UpdateUserInfo. The address is picked on the address search (20) and, in
 * postcode delivery mode, the postcode on the postcode search (19); both come back here through
 * MainActivity's real previous id.
 */
public class MyProfileFragment extends BaseFragment implements OnBackButtonPressedListener {
    /**
     * Sent to both analytics helpers when the view is created.
     */
    public static final String SCREEN_NAME = "My Profile";
    private static final String TAG = "MyProfileFragment";

    @BindView(R.id.my_profile_email)
    CustomTextView mMyProfileEmail;
    @BindView(R.id.my_profile_name_et)
    EditText mMyProfileNameEt;
    @BindView(R.id.my_profile_address_et)
    CustomTextView mMyProfileAddressEt;
    @BindView(R.id.my_profile_address_floor_et)
    EditText mMyProfileAddressFloorEt;
    @BindView(R.id.my_profile_postcode_autocomplete)
    EditText mMyProfilePostcodeAutocomplete;
    @BindView(R.id.my_profile_postcode_ll)
    LinearLayout mMyProfilePostcodeLl;
    @BindView(R.id.postcode_separator)
    View mPostcodeSeparator;
    @BindView(R.id.my_profile_phone_et)
    EditText mMyProfilePhoneEt;
    @BindView(R.id.my_profile_postcode_tv)
    CustomTextView mMyProfilePostcodeTv;
    @BindView(R.id.delete_profile_tv)
    CustomTextView mDeleteProfileTv;
    @BindView(R.id.change_password_tv)
    CustomTextView mChangePasswordTv;
    @BindView(R.id.my_profile_save_btn)
    Button mMyProfileSaveBtn;
    @BindView(R.id.custom_reoptin_reminder_view_top)
    CustomReOptInReminderView customReoptinReminderViewTop;
    @BindView(R.id.custom_reoptin_reminder_view_bottom)
    CustomReOptInReminderView customReoptinReminderViewBottom;

    /**
     * Set on each bind and released in onDestroyView, so the bound views are not held after the
     * view is gone.
     */
    Unbinder unbinder;
    /**
     * The edits, kept while a search screen is open so they survive the new view.
     */
    private String mName;
    /**
     * Set only from storage or from the address search; keepEdits never reads it, because the
     * address view opens the search instead of taking typed text.
     */
    private String mAddress;
    private String mFloor;
    /**
     * Like mAddress, set only from storage or a search result, since tapping the postcode field
     * opens the postcode search.
     */
    private String mPostcode;
    private String mPhone;
    /**
     * The application's address when the address search was opened; a different one on return
     * is the user's pick.
     */
    private UserAddressesBean mAddressBeforeSearch;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        IWLogs.d(TAG, "onCreateView() called");
        sendCrashliticLog(TAG + " onCreateView called");
        // A fresh container for each new view; requestUserInfo and saveProfile add their requests
        // to it.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // A non-null mName means this instance kept edits from an earlier view. For example,
        // returning from the address search (20) after typing a name keeps that name and applies
        // the pick. A first opening, or a return from any other screen such as 18, reloads the
        // stored profile and asks the server again.
        int previousFragmentId = getMainActivity().getRealPreviousFragmentId();
        if ((previousFragmentId == 19 || previousFragmentId == 20) && mName != null) {
            applySearchResult(previousFragmentId);
        } else {
            loadStoredProfile();
            requestUserInfo();
        }
        // Runs on both paths; requestUserInfo's reply fills the views a second time later.
        fillFields();
        return view;
    }

    private void initViews() {
        // Only the first restaurant's price mode decides this. A null or empty list counts as
        // postcode mode, so the postcode row stays visible.
        boolean zoneMode = getApplication().getRestaurantList() != null && !getApplication().getRestaurantList().isEmpty()
                && DeliveryUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantList().get(0).getDeliveryPriceModeId());
        // In zone mode the postcode comes with the picked address.
        mMyProfilePostcodeLl.setVisibility(zoneMode ? View.GONE : View.VISIBLE);
        mPostcodeSeparator.setVisibility(zoneMode ? View.GONE : View.VISIBLE);

        mMyProfileAddressEt.setOnClickListener(v -> {
            keepEdits();
            // Kept as a reference so applySearchResult can compare by identity: only a different
            // bean object counts as a new pick.
            mAddressBeforeSearch = getApplication().getUserAddressesBean();
            getMainActivity().selectFragment(20);
        });
        View.OnClickListener postcodeListener = v -> {
            keepEdits();
            // The postcode search starts from this value and leaves it unchanged on back.
            getApplication().setDeliveryAreasPostCode(mPostcode);
            getMainActivity().selectFragment(19);
        };
        mMyProfilePostcodeTv.setOnClickListener(postcodeListener);
        mMyProfilePostcodeAutocomplete.setOnClickListener(postcodeListener);
        // Change password and delete profile leave without keepEdits, so on return onCreateView
        // reloads the stored profile and any unsaved edits are lost.
        mChangePasswordTv.setOnClickListener(v -> getMainActivity().selectFragment(18));
        mDeleteProfileTv.setOnClickListener(v -> getMainActivity().selectFragment(22));
        mMyProfileSaveBtn.setOnClickListener(v -> saveProfile());
        // After the user opts in through either reminder, both reminders are set up again from the
        // stored opt-in data.
        customReoptinReminderViewTop.setOnOptedInListener(this::setupReOptInReminders);
        customReoptinReminderViewBottom.setOnOptedInListener(this::setupReOptInReminders);
    }

    private void loadStoredProfile() {
        // Overwrites all five fields, unsaved edits included.
        mName = ProfileUtils.getProfileName(getContext());
        mAddress = ProfileUtils.getProfileAddress(getContext());
        mFloor = ProfileUtils.getProfileFloor(getContext());
        mPostcode = ProfileUtils.getProfilePostcode(getContext());
        mPhone = ProfileUtils.getProfilePhone(getContext());
    }

    private void keepEdits() {
        // Leaves address and postcode alone, since only storage or the searches set them.
        mName = mMyProfileNameEt.getText().toString();
        mFloor = mMyProfileAddressFloorEt.getText().toString();
        mPhone = mMyProfilePhoneEt.getText().toString();
    }

    private void applySearchResult(int searchFragmentId) {
        UserAddressesBean addressBean = getApplication().getUserAddressesBean();
        // Backing out of the search leaves the same bean A in place, so nothing changes. Picking B
        // rebuilds the address from B and takes B's postcode when its geocode has one; otherwise
        // the earlier postcode stays.
        if (searchFragmentId == 20 && addressBean != null && addressBean != mAddressBeforeSearch) {
            mAddress = DeliveryUtils.createZoneBaseAddress1(addressBean).trim();
            String postcode = getPostalCode(addressBean.getGeocodeBean());
            if (!postcode.isEmpty()) {
                mPostcode = postcode;
            }
        }
        // The postcode listener stored mPostcode here before opening the search, so a plain back
        // press returns the same value.
        if (searchFragmentId == 19 && getApplication().getDeliveryAreasPostCode() != null) {
            mPostcode = getApplication().getDeliveryAreasPostCode();
        }
    }

    private String getPostalCode(GeocodeBean geocodeBean) {
        if (geocodeBean != null && geocodeBean.getAddressComponents() != null) {
            for (GeocodeBean.AddressComponent component : geocodeBean.getAddressComponents()) {
                // The first component whose types include "postal_code" wins, and its long name is
                // used.
                if (component.getTypes().contains("postal_code")) {
                    return component.getLongName();
                }
            }
        }
        // The empty string tells applySearchResult that there is no postcode, so the earlier one
        // is kept.
        return "";
    }

    private void fillFields() {
        // The email is read straight from storage and is neither editable nor kept between views.
        mMyProfileEmail.setText(ProfileUtils.getProfileEmail(getContext()));
        mMyProfileNameEt.setText(mName);
        mMyProfileAddressEt.setText(mAddress);
        mMyProfileAddressFloorEt.setText(mFloor);
        mMyProfilePostcodeAutocomplete.setText(mPostcode);
        mMyProfilePhoneEt.setText(mPhone);
        setupReOptInReminders();
    }

    /**
     * The top reminder asks a user who gets nothing from us; the bottom one a user who opted in
     * to some of the channels only. Both stay hidden once every channel is on.
     */
    private void setupReOptInReminders() {
        OptInOptionBean optIn = ProfileUtils.getOptInData(getContext());
        boolean nothingOptedIn = !optIn.getSms() && !optIn.getEmail() && !optIn.getMarketingPush();
        customReoptinReminderViewTop.initReOptInView(nothingOptedIn);
        customReoptinReminderViewBottom.initReOptInView(!nothingOptedIn);
    }

    private void requestUserInfo() {
        subscriptions.add(NetworkService.getInstance(getContext())
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the fields keep the stored values already shown.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        // The reply can arrive after the fragment has left, and a false result is
                        // ignored. A good reply is stored first and then read back, so the fields
                        // match storage. This also replaces anything typed while the request was
                        // running.
                        if (userInfoBean.getResult() && isAdded()) {
                            ProfileUtils.saveUser(getContext(), userInfoBean);
                            loadStoredProfile();
                            fillFields();
                        }
                    }
                }));
    }

    private void saveProfile() {
        closeKeyboard();
        // Run first so that what is checked and sent is what is on screen now; it also makes name,
        // floor and phone non-null.
        keepEdits();
        // Name is the only required field. If it is blank after trimming, the field shows an
        // error, takes focus, and no request is sent.
        if (mName.trim().isEmpty()) {
            mMyProfileNameEt.setError(getString(R.string.user_login_enter_name));
            mMyProfileNameEt.requestFocus();
            return;
        }
        final UserBean userBean = new UserBean();
        userBean.setName(mName.trim());
        // Address and postcode are sent as held; name, floor and phone are trimmed.
        userBean.setAddress(mAddress);
        userBean.setFloor(mFloor.trim());
        userBean.setZipCode(mPostcode);
        userBean.setPhone(mPhone.trim());
        // The progress bar is shown only while attached, and both reply paths hide it under the
        // same check.
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext())
                .updateUserInfo(userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateUserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UpdateUserInfoResponse response) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Local storage is updated only on an OK result, and with the values that
                        // were sent (the captured userBean), not with what the views show now.
                        if (response.isResultIsOK()) {
                            ProfileUtils.saveUser(getContext(), userBean.getName(), userBean.getAddress(),
                                    userBean.getFloor(), userBean.getPhone(), userBean.getZipCode(), null);
                            showSnackBarMessage(getString(R.string.my_profile_saved), Snackbar.LENGTH_LONG);
                        } else {
                            showSnackBarMessage(getString(R.string.my_profile_save_failed), Snackbar.LENGTH_LONG);
                        }
                    }
                }));
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_PROFILE;
    }

    @Override
    public void onBackButtonPressed() {
        // Back always goes to screen 1, whatever screen opened this one.
        getMainActivity().selectFragment(1);
    }

    @Override
    public void onDestroyView() {
        // Bound views are released after the base class has torn down its part of the view.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
