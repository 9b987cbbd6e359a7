/*
 * Collects the three-digit CVV for the profile's stored card and runs card payment for the current
 * order through Braintree. Continue, or the keyboard Done action, checks the CVV, fetches a client
 * token from the backend, builds a BraintreeFragment with this class as its listener and tokenizes
 * the CVV. The resulting nonce arrives in onPaymentMethodNonceCreated and is sent with device data
 * in a create-order request. If the reply carries the 3-D Secure error code, verification runs on
 * the nonce the server returns and the order is sent again, marked as verified. The cvv,
 * clientToken and braintreeFragment fields carry state between these asynchronous steps.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.OrderUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Registered on the BraintreeFragment as its nonce, error and cancel listener, so tokenization
 * results come back through onPaymentMethodNonceCreated, onError and onCancel.
 */
public class CvvNumberFragment extends BaseFragment implements OnBackButtonPressedListener,
        PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    public static final String SCREEN_NAME = "Card payment";
    private static final String TAG = "CvvNumberFragment";
    /**
     * Error code in the create-order reply that sends onOrderWasCreated into the 3-D Secure branch
     * instead of the plain error toast.
     */
    private static final int OYPayment3DSRequired = 4010;

    private EditText mCvvNumEt;
    private TextView mContinueBtn;
    private BraintreeFragment braintreeFragment;
    /**
     * Kept from the last token request so the 3-D Secure branch can build its own
     * BraintreeFragment with the same token.
     */
    private String clientToken;
    /**
     * CVV captured when Continue was accepted; tokenize and the order request read this field, not
     * the text box.
     */
    private String cvv;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        subscriptions = new CompositeSubscription();
        View rootView = inflater.inflate(R.layout.cvv_code_fragment_layout, container, false);

        TextView cardNumberTv = rootView.findViewById(R.id.cvv_card_number);
        String cardNumber = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        // Only the last four characters are shown behind a fixed mask, e.g. a stored value ending
        // in 4242 is displayed as **** **** **** 4242.
        if (!Util.isEmptyProfileString(cardNumber)) {
            final String hiddenChars = "**** **** **** ";
            cardNumberTv.setText(hiddenChars + cardNumber.substring(cardNumber.length() - 4));
        } else {
            cardNumberTv.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }
        mContinueBtn = rootView.findViewById(R.id.cvv_num_continue_btn);
        mCvvNumEt = rootView.findViewById(R.id.cvv_num_et1);

        mCvvNumEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retValue = false;
                // Done is consumed (true) so that it acts like Continue; every other IME action
                // returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onContinueClicked();
                    retValue = true;
                }
                return retValue;
            }
        });

        mCvvNumEt.setTypeface(Typeface.MONOSPACE);

        seTypeFace();

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return rootView;
    }

    private void implementCustomizations() {
        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        mContinueBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean));
        mContinueBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
    }

    @Override
    public void onResume() {
        // Each return to this screen starts with an empty field and the keyboard forced open, so
        // the CVV has to be typed again.
        mCvvNumEt.setText("");
        mCvvNumEt.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getMainActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After leaving the screen the text box no longer holds the CVV; the cvv field still has
        // it for an order already in flight.
        mCvvNumEt.getText().clear();
        Util.hideKeyboard(getActivity(), mCvvNumEt);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    /**
     * Accepts exactly three characters. Length is tested before the payment method, so "12" with
     * no method selected shows the CVV prompt, and the card-type message appears only for a
     * three-character CVV with no method.
     */
    private void onContinueClicked() {
        Util.hideKeyboard(getActivity(), mCvvNumEt);
        PaymentMethod method = getApplication().getMethod();
        if (getCvv().length() == 3 && method != null) {
            cvv = getCvv();
            // Starts the chain: token request, then BraintreeFragment setup, then tokenize.
            getBraintreeClientToken();
        } else if (getCvv().length() != 3) {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_screen_cc_type_error_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The nonce carries only the CVV, with builder validation switched off; the saved card is
     * referred to by the payment method token sent with the order. The result reaches
     * onPaymentMethodNonceCreated or onError on this fragment.
     */
    private void tokenize() {
        CardBuilder cardBuilder = new CardBuilder()
                .cvv(cvv)
                .validate(false);
        Card.tokenize(braintreeFragment, cardBuilder);
    }

    public static CvvNumberFragment newInstance() {
        CvvNumberFragment fragment = new CvvNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void seTypeFace() {
        mContinueBtn.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops Braintree callbacks from reaching a destroyed fragment and
        // drops the fragment reference.
        removeBraintreeListeners();
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.e(TAG, "onBackButtonPressed()");
        getMainActivity().selectFragment(5);
    }

    /**
     * Handles the create-order reply in three cases: success, the 3-D Secure code on a first
     * attempt, or any other failure. afterThreeDsVerification prevents a loop: a reply with 4010
     * after verification falls through to the error toast instead of starting verification again.
     */
    final void onOrderWasCreated(CreateOrderBean bean, Boolean afterThreeDsVerification) {
        if (bean.getResult()) {
            if (isAdded()) {
                getMainActivity().hideProgressBar();
                MixpanelHelper.getInstance(getActivity()).trackConfirmOrderEvent(getApplication().getOrderedMenu().size(), getApplication().getTotalOrderSum(),
                        getApplication().isMyOrdersDishesSelected(), getApplication().isWantDelivery() ? "Delivery" : "Takeaway",
                        getApplication().isUserPressAssapButton() ? "ASAP" : "Scheduled", "Credit card", getApplication().getRestaurantBean());

                // Runs after the analytics event, which still reads the order size and totals that
                // this call clears.
                OrderUtils.orderWasCreatedClearData(getApplication());
                getMainActivity().setCountDownEnabled(true);
                getMainActivity().selectFragment(13);
            }
        } else if ((bean.getErrorCode() != null && bean.getErrorCode() == OYPayment3DSRequired) && !afterThreeDsVerification) {
            try {
                // A separate BraintreeFragment whose only listener is the lambda, so its nonce
                // goes back into sendNewOrderRequest with the verified flag instead of through
                // onPaymentMethodNonceCreated.
                final BraintreeFragment fragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
                fragment.addListener((PaymentMethodNonceCreatedListener) paymentMethodNonce ->
                        sendNewOrderRequest(paymentMethodNonce, true));
                // Verification uses the nonce returned by the server, the total including fees
                // formatted by Util.priceToString, and the profile email, and requests 3-D Secure
                // version 2.
                ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest()
                        .nonce(bean.getNonceFor3Ds())
                        .amount(Util.priceToString(getApplication().getTotalOrderSumWithFees()))
                        .email(ProfileUtils.getProfileEmail(getActivity()))
                        .versionRequested(ThreeDSecureRequest.VERSION_2);
                // Do a ThreeDSecure verification
                ThreeDSecure.performVerification(fragment, threeDSecureRequest, (request, lookup) ->
                        ThreeDSecure.continuePerformVerification(fragment, request, lookup));
            } catch (InvalidArgumentException e) {
                if (isAdded()) {
                    MixpanelHelper.getInstance(getMainActivity()).logEventWithoutProps("Payment error");
                    getMainActivity().hideProgressBar();
                }
                // Reported even when the fragment is detached; only the spinner and analytics need
                // an attached activity.
                checkApiCallError(e.getMessage());
            }
        } else {
            // Any other failure logs the server's error text with the analytics event and shows it
            // after the localized prefix.
            if (isAdded()) {
                Bundle params = new Bundle();
                params.putString("Error", bean.getError());
                MixpanelHelper.getInstance(getMainActivity()).trackEventWithPropertiesFirebase("Payment error", params);
                getMainActivity().hideProgressBar();
                Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + bean.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reached only for the first tokenization; the 3-D Secure fragment has its own listener.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        sendNewOrderRequest(paymentMethodNonce, false);
    }

    /**
     * Device data is collected through the braintreeFragment field before the order bean is built,
     * so that field must still hold the fragment made in setBraintreeFragment.
     */
    private void sendNewOrderRequest(PaymentMethodNonce paymentMethodNonce, boolean afterThreeDsVerification) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        DataCollector.collectDeviceData(braintreeFragment, deviceData -> {
            // The CVV is the one taken at Continue, since onPause clears the field, e.g. while the
            // 3-D Secure verification is shown.
            NewOrderBean newOrderBean = OrderUtils.createNewOrderBean(getActivity(), new CreditCardOrder(cvv,
                    getApplication().getPaymentMethodToken(), paymentMethodNonce.getNonce(), afterThreeDsVerification, deviceData),
                    getApplication().getMethod(), getApplication().getServiceFee(), null);

            // The order request runs on the io scheduler and reports on the main thread; its
            // subscription is kept in subscriptions.
            subscriptions.add(NetworkService.getInstance(getContext()).createOrder(newOrderBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateOrderBean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                getMainActivity().hideProgressBar();
                                checkApiCallError(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(CreateOrderBean createOrderBean) {
                            onOrderWasCreated(createOrderBean, afterThreeDsVerification);
                        }
                    }));
        });
    }

    @Override
    public void onError(Exception error) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
            checkApiCallError(error.getMessage());
        }
    }

    private String getCvv() {
        return mCvvNumEt.getText().toString();
    }

    /**
     * Falls back to the family_id string resource, parsed as an int, when no application object is
     * available; otherwise the restaurant bean's id is narrowed to int.
     */
    private int getRestaurantId() {
        if (getApplication() != null) {
            return (int) getApplication().getRestaurantBean().getId();
        } else
            return Integer.parseInt(getString(R.string.family_id));
    }

    /**
     * The progress bar shown here stays up through tokenization and order creation; each error
     * path hides it again while attached.
     */
    private void getBraintreeClientToken() {
        getMainActivity().showProgressBar();

        subscriptions.add(NetworkService.getInstance(getApplication()).getBraintreeClientToken(getRestaurantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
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
                    public void onNext(BraintreeClientToken braintreeClientToken) {
                        onClientTokenReceived(braintreeClientToken.getClientToken());
                    }
                }));
    }

    /**
     * The token is stored before the fragment is built so a later 3-D Secure step can reuse it;
     * tokenize runs only if setBraintreeFragment succeeded.
     */
    private void onClientTokenReceived(String clientToken) {
        this.clientToken = clientToken;
        setBraintreeFragment(clientToken);
        if (braintreeFragment != null) {
            tokenize();
        }
    }

    /**
     * If the token is rejected, the error is shown and braintreeFragment is left null, so nothing
     * is tokenized.
     */
    private void setBraintreeFragment(String clientToken) {
        try {
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // A failed assignment would leave a fragment from an earlier attempt in the field;
            // removing it here is what leaves braintreeFragment null for onClientTokenReceived.
            removeBraintreeListeners();
            if (isAdded()) {
                getMainActivity().hideProgressBar();
            }
            checkApiCallError(e.getMessage());
        }
    }

    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    @Override
    public void onCancel(int requestCode) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
    }
}
