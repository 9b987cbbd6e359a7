/*
 * Runs the checkout step where the customer enters contact details. initViews picks the visible
 * sections from three flags held by the application: delivery or collection, zone or postcode
 * pricing, and guest. fillFields then pre-fills the inputs. The validate button runs the local
 * checks and, when all pass, one back-end step through request: a zone check, a postcode check, or
 * none for collection. Each path ends in onDetailsChecked. Entered values are written to the
 * application in saveFields before any navigation or network call, so other screens and a later
 * return here see them.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Contact and delivery details at checkout (index 12): name and phone, for delivery the address
 * (zone mode: the searched address, checked against the restaurant's zones) or address and
 * postcode (postcode mode: checked with the restaurant, a postcode it does not serve leads to
 * 17). A guest also gives surname and e-mail, answers the marketing question and is created on
 * the back end. Valid details go on to payment (15); back returns to the overview (5).
 */
public class ContactInformationFragment extends BaseFragment implements OnBackButtonPressedListener {

    /**
     * Name reported to both analytics services when the view is created.
     */
    public static final String SCREEN_NAME = "Contact information";
    private static final String TAG = "ContactInformationFragment";

    @BindView(R.id.delivery_address_title_tv)
    TextView mDeliveryAddressTitleTv;
    @BindView(R.id.delivery_address_name_tv)
    TextView mDeliveryAddressNameTv;
    @BindView(R.id.delivery_address_name_et)
    EditText mDeliveryAddressNameEt;
    @BindView(R.id.name_warning_tv)
    TextView mNameWarningTv;
    @BindView(R.id.delivery_address_address_tv)
    TextView mDeliveryAddressAddressTv;
    @BindView(R.id.delivery_address_checked_icon)
    ImageView mDeliveryAddressCheckedIcon;
    @BindView(R.id.delivery_address_address_et)
    TextView mDeliveryZoneAddressEt;
    @BindView(R.id.address_warning_tv)
    TextView mAddressWarningTv;
    @BindView(R.id.delivery_address_floor_tv)
    TextView mDeliveryAddressFloorLabelTv;
    @BindView(R.id.delivery_address_floor_et)
    EditText mDeliveryAddressFloorEt;
    @BindView(R.id.delivery_address_telephone_tv)
    TextView mDeliveryAddressTelephoneLabelTv;
    @BindView(R.id.delivery_address_telephone_et)
    AutoCompleteTextView mDeliveryAddressTelephoneEt;
    @BindView(R.id.telephone_warning_tv)
    TextView mTelephoneWarningTv;
    @BindView(R.id.address_far_away_warning)
    TextView mAddressFarAwayWarning;
    @BindView(R.id.delivery_address_maximum_distance)
    TextView mDeliveryAddressMaximumDistance;
    @BindView(R.id.delivery_address_your_distance)
    TextView mDeliveryAddressYourDistance;
    @BindView(R.id.warning_message_open_close)
    ImageView mWarningMessageOpenClose;
    @BindView(R.id.distanceInfoLL)
    LinearLayout mDistanceInfoLL;
    @BindView(R.id.warningLl)
    LinearLayout mWarningLl;
    @BindView(R.id.zoneBaseLl)
    LinearLayout mZoneBaseLl;
    @BindView(R.id.delivery_address_address_postcode_mode_tv)
    TextView mDeliveryAddressAddressPostcodeModeTv;
    @BindView(R.id.delivery_address_address_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressPostcodeModeEt;
    @BindView(R.id.addressPostcodeModeLl)
    LinearLayout mAddressPostcodeModeLl;
    @BindView(R.id.delivery_address_postcode_tv)
    TextView mDeliveryAddressPostcodeTv;
    @BindView(R.id.delivery_address_postcode_et)
    EditText mDeliveryAddressPostcodeEt;
    @BindView(R.id.delivery_address_telephone_postcode_mode_tv)
    TextView mDeliveryAddressTelephonePostcodeModeTv;
    @BindView(R.id.delivery_address_telephone_postcode_mode_et)
    AutoCompleteTextView mDeliveryAddressTelephonePostcodeModeEt;
    @BindView(R.id.postcodeBaseLl)
    LinearLayout mPostcodeBaseLl;
    @BindView(R.id.delivery_address_progress_bar)
    ProgressBar mDeliveryAddressProgressBar;
    @BindView(R.id.delivery_address_validate_tv)
    Button mDeliveryAddressValidateTv;
    @BindView(R.id.surnameLl)
    LinearLayout mSurnameLl;
    @BindView(R.id.delivery_address_surname_tv)
    TextView mDeliveryAddressSurnameTv;
    @BindView(R.id.delivery_address_surname_et)
    EditText mDeliveryAddressSurnameEt;
    @BindView(R.id.surname_warning_tv)
    TextView mSurnameWarningTv;
    @BindView(R.id.email_tv)
    TextView mEmailTv;
    @BindView(R.id.email_et)
    EditText mEmailEt;
    @BindView(R.id.email_warning_tv)
    TextView mEmailWarningTv;
    @BindView(R.id.emailLl)
    LinearLayout mEmailLl;
    @BindView(R.id.phone_tv)
    TextView mPhoneTv;
    @BindView(R.id.phone_et)
    EditText mPhoneEt;
    @BindView(R.id.phone_warning_tv)
    TextView mPhoneWarningTv;
    @BindView(R.id.phoneLl)
    LinearLayout mPhoneLl;
    @BindView(R.id.yes_rg)
    RadioButton mYesRg;
    @BindView(R.id.no_rg)
    RadioButton mNoRg;
    @BindView(R.id.yes_no_rg)
    RadioGroup mYesNoRg;
    @BindView(R.id.wish_hear_news_ll)
    LinearLayout mWishHearNewsLl;
    @BindView(R.id.placing_order_accept_tv)
    CustomTextView mPlacingOrderAcceptTv;
    @BindView(R.id.unsubscribe_info_view)
    LinearLayout unsubscribeInfoView;
    @BindView(R.id.got_it_rl)
    RelativeLayout mGotItRl;
    @BindView(R.id.you_can_unsubscribe_tv)
    CustomTextView mYouCanUnsubscribeTv;
    @BindView(R.id.radio_group_warning_tv)
    CustomTextView radioGroupWarningTv;

    /**
     * Set in onCreateView and used in onDestroyView to drop the bound views.
     */
    Unbinder unbinder;
    /**
     * A guest's surname and e-mail, kept while the address search (20) is open.
     */
    private String mSurname;
    private String mEmail;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the application's current restaurant throughout, so that restaurant is checked
        // first.
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A fresh subscription set is made for each created view, and request adds its network
        // calls to it.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.contact_information_fragment_layout, container, false);
        // Binding has to come before initViews and fillFields, because both touch the bound views.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // Runs after initViews, so the fields are filled inside the sections already chosen for
        // this mode.
        fillFields();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the bound views are cleared; request guards its callbacks with isAdded for
        // that reason.
        unbinder.unbind();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    /**
     * A guest is someone who would need to log in but has chosen to order without an account.
     */
    private boolean isGuest() {
        return Util.isNeedLogin(getContext()) && getApplication().isGuestWantsMakeOrder();
    }

    private boolean isDelivery() {
        return getApplication().isWantDelivery();
    }

    private boolean isZoneMode() {
        return DeliveryUtils.isZoneBaseDeliveryMode(getApplication().getRestaurantBean().getDeliveryPriceModeId());
    }

    private void initViews() {
        boolean delivery = isDelivery();
        boolean guest = isGuest();
        mDeliveryAddressTitleTv.setText(delivery ? R.string.contact_title_delivery : R.string.contact_title_collection);
        // The zone address block and the postcode block never show together; for collection both
        // are hidden.
        mZoneBaseLl.setVisibility(delivery && isZoneMode() ? View.VISIBLE : View.GONE);
        mPostcodeBaseLl.setVisibility(delivery && !isZoneMode() ? View.VISIBLE : View.GONE);
        // A collection order uses this separate phone field, because the delivery blocks that hold
        // their own phone inputs are hidden.
        mPhoneLl.setVisibility(delivery ? View.GONE : View.VISIBLE);
        // Surname, e-mail and the marketing question are asked only of a guest.
        mSurnameLl.setVisibility(guest ? View.VISIBLE : View.GONE);
        mEmailLl.setVisibility(guest ? View.VISIBLE : View.GONE);
        mWishHearNewsLl.setVisibility(guest ? View.VISIBLE : View.GONE);

        mDeliveryZoneAddressEt.setOnClickListener(v -> {
            // Fields are saved before opening the address search, so fillFields can restore them
            // when this screen is shown again.
            saveFields();
            getMainActivity().selectFragment(20);
        });
        mWarningLl.setOnClickListener(v -> {
            // Tapping the warning shows or hides both distance lines together, keyed on the
            // visibility of the first one.
            int visibility = mDeliveryAddressMaximumDistance.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            mDeliveryAddressMaximumDistance.setVisibility(visibility);
            mDeliveryAddressYourDistance.setVisibility(visibility);
        });
        mYesNoRg.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing either answer clears the "please answer" warning; only "yes" opens the
            // unsubscribe note.
            radioGroupWarningTv.setVisibility(View.GONE);
            unsubscribeInfoView.setVisibility(checkedId == R.id.yes_rg ? View.VISIBLE : View.GONE);
        });
        mGotItRl.setOnClickListener(v -> unsubscribeInfoView.setVisibility(View.GONE));
        mPlacingOrderAcceptTv.setOnClickListener(v -> {
            RestaurantBean restaurant = getApplication().getRestaurantBean();
            // A restaurant with no country passes null as the country code.
            openLink(Util.getTermsAndConditionsLink(getContext(), restaurant.getCountry() != null ? restaurant.getCountry().getCode() : null));
        });
        mDeliveryAddressValidateTv.setOnClickListener(v -> onValidatePressed());

        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), mYesRg, customizationBean);
        AppCustomizationUtils.setupCustomCheckRadioButton(getContext(), mNoRg, customizationBean);
        // Button and radio buttons take the app customisation colours.
        mDeliveryAddressValidateTv.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean));
        mDeliveryAddressValidateTv.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
    }

    /**
     * What this order was given before, else the profile.
     */
    private void fillFields() {
        // Each field takes the first non-empty value from the list: what this order already has,
        // then the profile.
        mDeliveryAddressNameEt.setText(firstNotEmpty(getApplication().getDeliveryName(), ProfileUtils.getProfileName(getContext())));
        String phone = firstNotEmpty(getApplication().getDeliveryTelephone(), ProfileUtils.getProfilePhone(getContext()));
        mDeliveryAddressTelephoneEt.setText(phone);
        mDeliveryAddressTelephonePostcodeModeEt.setText(phone);
        mPhoneEt.setText(phone);
        mDeliveryAddressPostcodeModeEt.setText(firstNotEmpty(getApplication().getDeliveryAddress(), ProfileUtils.getProfileAddress(getContext())));
        // The postcode tries three sources in order: the order's postcode, then the delivery-area
        // postcode, then the profile postcode.
        mDeliveryAddressPostcodeEt.setText(firstNotEmpty(getApplication().getDeliveryPostcode(),
                getApplication().getDeliveryAreasPostCode(), ProfileUtils.getProfilePostcode(getContext())));
        // The floor is always taken from the profile, because saveFields keeps no floor for the
        // order.
        mDeliveryAddressFloorEt.setText(ProfileUtils.getProfileFloor(getContext()));
        // Surname and e-mail live only in this fragment's fields, so they come back only while
        // this instance survives.
        mDeliveryAddressSurnameEt.setText(mSurname);
        mEmailEt.setText(mEmail);

        UserAddressesBean address = getApplication().getUserAddressesBean();
        if (address != null) {
            // The zone address text is written only when an address was picked; otherwise the
            // field keeps its layout text.
            mDeliveryZoneAddressEt.setText(getZoneAddress(address));
        }
        // The check icon marks that a searched address is present.
        mDeliveryAddressCheckedIcon.setVisibility(address != null ? View.VISIBLE : View.GONE);
    }

    private static String getZoneAddress(UserAddressesBean address) {
        // Both parts are trimmed and joined with a comma and a space.
        return DeliveryUtils.createZoneBaseAddress1(address).trim() + ", " + DeliveryUtils.createZoneBaseAddress2(address).trim();
    }

    /**
     * Returns an empty string when all values count as empty, so setText never receives null from
     * here.
     */
    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (!Util.isEmptyProfileString(value)) return value;
        }
        return "";
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Three phone inputs exist; the one read is the one visible for the current mode.
     */
    private String getPhone() {
        if (!isDelivery()) return text(mPhoneEt);
        return text(isZoneMode() ? mDeliveryAddressTelephoneEt : mDeliveryAddressTelephonePostcodeModeEt);
    }

    /**
     * Writes the current inputs to the application, replacing earlier values even with empty text.
     */
    private void saveFields() {
        getApplication().setDeliveryName(text(mDeliveryAddressNameEt));
        getApplication().setDeliveryTelephone(getPhone());
        getApplication().setDeliveryAddress(text(mDeliveryAddressPostcodeModeEt));
        getApplication().setDeliveryPostcode(text(mDeliveryAddressPostcodeEt));
        mSurname = text(mDeliveryAddressSurnameEt);
        mEmail = text(mEmailEt);
    }

    /**
     * Shows the warning of a field that is not valid.
     */
    private static boolean check(boolean valid, View warning) {
        // The warning is cleared as well when the field is valid, so a fixed field loses its old
        // warning.
        warning.setVisibility(valid ? View.GONE : View.VISIBLE);
        return valid;
    }

    private void onValidatePressed() {
        Util.hideKeyboard(getActivity(), mDeliveryAddressValidateTv);
        boolean delivery = isDelivery();
        // Each later check uses &=, which does not short-circuit, so every check runs and all
        // invalid fields show their warnings at once.
        boolean valid = check(!text(mDeliveryAddressNameEt).isEmpty(), mNameWarningTv);
        // The phone must match Android's PHONE pattern; its warning sits in the delivery or
        // collection section, whichever is visible.
        valid &= check(Patterns.PHONE.matcher(getPhone()).matches(), delivery ? mTelephoneWarningTv : mPhoneWarningTv);
        if (delivery) {
            // In zone mode a picked address is required; in postcode mode both the address and the
            // postcode must be non-empty.
            valid &= check(isZoneMode() ? getApplication().getUserAddressesBean() != null
                    : !text(mDeliveryAddressPostcodeModeEt).isEmpty() && !text(mDeliveryAddressPostcodeEt).isEmpty(), mAddressWarningTv);
        }
        if (isGuest()) {
            valid &= check(!text(mDeliveryAddressSurnameEt).isEmpty(), mSurnameWarningTv);
            valid &= check(Util.isValidEmail(text(mEmailEt)), mEmailWarningTv);
            // The guest must answer the marketing question; NO_ID means neither button is checked.
            valid &= check(mYesNoRg.getCheckedRadioButtonId() != View.NO_ID, radioGroupWarningTv);
        }
        if (!valid) {
            return;
        }
        // Saved before the back-end step, so the postcode check and guest creation see the current
        // inputs.
        saveFields();
        if (delivery && isZoneMode()) {
            checkZone();
        } else if (delivery) {
            checkZipCode();
        } else {
            onDetailsChecked();
        }
    }

    // Back-end checks //////////////////////////////////////////////////////////////////////////

    private <T> void request(Observable<T> observable, Action1<T> onNext) {
        // The button stays disabled while a call is running, which blocks a second submit until
        // the answer arrives.
        mDeliveryAddressProgressBar.setVisibility(View.VISIBLE);
        mDeliveryAddressValidateTv.setEnabled(false);
        // The network call runs on the io scheduler and its result comes back on the main thread,
        // where views may be touched.
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The views are touched only while the fragment is attached; the error is
                        // reported either way.
                        if (isAdded()) {
                            mDeliveryAddressProgressBar.setVisibility(View.GONE);
                            mDeliveryAddressValidateTv.setEnabled(true);
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(T response) {
                        // A result that arrives after the fragment is detached is dropped, so no
                        // navigation happens from a gone screen.
                        if (isAdded()) {
                            mDeliveryAddressProgressBar.setVisibility(View.GONE);
                            mDeliveryAddressValidateTv.setEnabled(true);
                            onNext.call(response);
                        }
                    }
                }));
    }

    private void checkZipCode() {
        request(NetworkService.getInstance(getContext()).getCheckZipCode(text(mDeliveryAddressPostcodeEt),
                getApplication().getRestaurantBean().getId()), (CheckZipCodeBean bean) -> {
            // A postcode the restaurant serves goes on; any other postcode leads to screen 17.
            if (bean.isExistingInDB()) {
                onDetailsChecked();
            } else {
                getMainActivity().selectFragment(17);
            }
        });
    }

    /**
     * The searched address against the restaurant's zones: inside one, its price is the delivery
     * fee; outside all, the distances are shown.
     */
    private void checkZone() {
        // Validation already required a picked address, so the bean is not null here.
        GeocodeBean geocode = getApplication().getUserAddressesBean().getGeocodeBean();
        // Without coordinates no zone request is made; the address warning is shown instead.
        if (geocode == null || geocode.getGeometry() == null) {
            mAddressWarningTv.setVisibility(View.VISIBLE);
            return;
        }
        // The query is sent as restaurant id plus latitude and longitude, each as text.
        HashMap<String, String> query = new HashMap<>();
        query.put("restaurantId", String.valueOf(getApplication().getRestaurantBean().getId()));
        query.put("lat", String.valueOf(geocode.getGeometry().getLocation().getLat()));
        query.put("lng", String.valueOf(geocode.getGeometry().getLocation().getLng()));
        request(NetworkService.getInstance(getContext()).getZoneBaseDelivery(query), (DeliveryZoneRadiusBean zone) -> {
            // No error means the address is inside a zone. That zone's price becomes the delivery
            // fee before moving on.
            if (Util.isEmptyProfileString(zone.getError())) {
                mDistanceInfoLL.setVisibility(View.GONE);
                getApplication().setDeliveryFee(zone.getPrice());
                onDetailsChecked();
            } else if (zone.getAddressResponse() != null) {
                mDeliveryAddressMaximumDistance.setText(getString(R.string.delivery_address_maximum_distance_message,
                        zone.getAddressResponse().getMaximumDistance()));
                mDeliveryAddressYourDistance.setText(getString(R.string.delivery_address_your_distance_message,
                        zone.getAddressResponse().getDisplayDistance()));
                mDistanceInfoLL.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A guest is created on the back end first; its token then stands for the customer.
     */
    private void onDetailsChecked() {
        // A logged-in customer goes straight to payment, without any extra call.
        if (!isGuest()) {
            getMainActivity().selectFragment(15);
            return;
        }
        boolean delivery = isDelivery();
        String address = "";
        String zipCode = "";
        // The guest's address comes from the same source the delivery mode used; for collection it
        // stays empty.
        if (delivery && isZoneMode()) {
            address = DeliveryUtils.createZoneBaseAddress1(getApplication().getUserAddressesBean()).trim();
            zipCode = DeliveryUtils.createZoneBaseAddress2(getApplication().getUserAddressesBean()).trim();
        } else if (delivery) {
            address = text(mDeliveryAddressPostcodeModeEt);
            zipCode = text(mDeliveryAddressPostcodeEt);
        }
        // The guest's full name is name and surname joined by a space. The family id is parsed
        // from a string resource.
        GuestUserBean guest = new GuestUserBean(text(mDeliveryAddressNameEt) + " " + text(mDeliveryAddressSurnameEt),
                text(mEmailEt), getPhone(), address, text(mDeliveryAddressFloorEt), zipCode, Long.parseLong(getString(R.string.family_id)));
        // Opt-in is true only when "yes" is checked; validation has already made sure some answer
        // is chosen.
        guest.setOptIn(mYesRg.isChecked());
        request(NetworkService.getInstance(getContext()).createGuestUser(guest), (UserInfoBean user) -> {
            // Both a true result and a non-empty token are needed before the guest is saved and
            // payment opens.
            if (user.getResult() && !Util.isEmptyProfileString(user.getToken())) {
                ProfileUtils.saveGuestUser(getContext(), user);
                getApplication().setGuestWantsMakeOrder(true);
                getMainActivity().selectFragment(15);
            } else {
                // Any other answer is passed to the shared error handling with the server's
                // message.
                checkApiCallError(user.getError());
            }
        });
    }

    @Override
    public void onBackButtonPressed() {
        // Fields are saved before leaving, so the inputs are filled again on return.
        saveFields();
        getMainActivity().selectFragment(5);
    }
}
