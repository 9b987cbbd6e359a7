/*
 * Lets the user view, remove or replace the payment card stored on their profile, typing a new
 * card or scanning it with card.io. On start it loads the stored card from the server, saves the
 * masked number to preferences and shows only its last four digits. Adding a card runs a chain of
 * callbacks: local validation, a Braintree client token request, Braintree tokenization, a nonce
 * callback, and a server update with the number, expiry and nonce. The progress bar stays up
 * across that whole chain and is hidden only at its end or on a failure. The fragment itself is
 * the listener for the nonce and for Braintree errors.
 */
package com.jalnetro.jalnetro.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.beans.response.RemoveCreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Add or Update credit card to iWaiter profile.
 */

public class AddCreditCardFragment extends BaseFragment
        implements OnBackButtonPressedListener, PaymentMethodNonceCreatedListener, BraintreeErrorListener {

    private static final String TAG = "AddCreditCardFragment";

    public static final String SCREEN_NAME = "Card Settings";

    /**
     * Request code for the card.io activity; handleScanResult ignores any result that does not
     * carry this code.
     */
    private static final int MY_SCAN_REQUEST_CODE = 100;

    /**
     * Maps the card.io display names of Visa and Mastercard to lowercase hyphenated identifiers.
     */
    private static final HashMap<String, String> cardTypes = new HashMap<>();
    static {
        cardTypes.put(CardType.VISA.name, "visa");
        cardTypes.put(CardType.MASTERCARD.name, "master-card");
    }

    private TextView currentCreditCardTextView;
    private TextView doItEasyWayTextView;
    private TextView addCreditCardTextView;
    private TextView creditCardNumberTextView;
    private TextView expirationDateTextView;
    private CardEditText currentCreditCardEditText;
    private CardEditText addCreditCardEditText;
    private ExpirationDateEditText expirationEditText;
    private Button removeCard;
    private Button addCard;
    private Button scanMyCreditCard;
    private FrameLayout scanMyCardLayout;

    /**
     * Created anew for each client token and set to null again by removeBraintreeListeners, so a
     * non-null value means a Braintree session is ready for tokenize.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * The stored card's type as the server names it; null until the card is loaded.
     */
    private String storedCardType;

    /**
     * Set to true only after a scan fills the fields; typing new characters into the card field
     * clears it again.
     */
    private boolean mCreditCardScanned = false;

    public AddCreditCardFragment() {
    }

    public static AddCreditCardFragment newInstance() {
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both analytics helpers get the same screen name, so this screen appears under one label
        // in each.
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        checkRestaurantBean(TAG);
        // All API calls in this fragment add to this container, so it must exist before
        // onActivityCreated runs init, whose getCreditCard subscribes at once.
        subscriptions = new CompositeSubscription();
        sendCrashliticLog(TAG + " onCreateView called");
        View rootView = inflater.inflate(R.layout.fragment_add_credit_card, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs before the superclass call. The root view from onCreateView already exists
        // here, so initViews can find every child.
        init();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; handleScanResult acts only when the request code matches
        // and the intent carries a scan result.
        handleScanResult(requestCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // Clearing both fields means a typed or scanned card number is not kept once the screen is
        // paused.
        clearEditText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here stops nonce or error callbacks from reaching the fragment after it stops,
        // and drops the session, so the next add requests a fresh client token.
        removeBraintreeListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_credit_card);
    }

    @Override
    protected boolean isDrawerEnabled() {
        // The drawer is enabled only when the previous fragment id equals 7.
        return getApplication().getPreviousFragmentId() == 7;
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Reached through the listener registered in setBraintreeFragment once Card.tokenize
        // succeeds; the nonce is then sent with the card details to the server.
        sendAddCreditCardRequest(paymentMethodNonce.getNonce());
    }

    @Override
    public void onBackButtonPressed() {
        // A previous fragment id of 15 sends the user to fragment 5, not back to 15; any other id
        // is selected again as it is.
        if (getApplication().getPreviousFragmentId() == 15) {
            getMainActivity().selectFragment(5);
        } else {
            getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
        }
        AnalyticsHelper.getInstance(getActivity()).logEvent("Credit Card Payment",
                "Navigation",
                "Go back");
    }

    // Initialize /////////////////////////////////////////////////////////////////////////////////

    private void init() {
        // initViews must run first, because every later step dereferences the view fields it
        // assigns. getCreditCard runs after setListeners and the view setup, so the response can
        // update views that are ready.
        initViews();
        adjustViews();
        setTypeFace();
        setListeners();
        checkCanReadCardWithCamera();
        getCreditCard();
        implementCustomizations();
    }

    private void implementCustomizations() {
        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN keeps the button's background shape but replaces its color with the top
        // customization color; the scan layout below gets the same tint.
        addCard.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean), PorterDuff.Mode.SRC_IN);
        addCard.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
        scanMyCardLayout.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean), PorterDuff.Mode.SRC_IN);
    }

    private void initViews() {
        View view = getView();
        // With no root view, every field stays null and the init steps after this one would fail
        // on them.
        if (view != null) {
            currentCreditCardTextView = view.findViewById(R.id.fragment_add_credit_card_current_cc_text_view);
            addCreditCardTextView = view.findViewById(R.id.add_credit_card_add_credit_card_text_view);
            creditCardNumberTextView = view.findViewById(R.id.fragment_add_cc_add_cc_text_view);
            expirationDateTextView = view.findViewById(R.id.add_cc_fragment_expiration_date_text_view);
            doItEasyWayTextView = view.findViewById(R.id.add_credit_card_fragment_do_it_easy_way_text_view);
            currentCreditCardEditText = view.findViewById(R.id.fragment_add_cc_current_cc_edit_text);
            addCreditCardEditText = view.findViewById(R.id.fragment_add_cc_add_cc_edit_text);
            expirationEditText = view.findViewById(R.id.add_credit_card_expiration_date_edit_text);
            removeCard = view.findViewById(R.id.add_credit_card_remove_card);
            addCard = view.findViewById(R.id.add_credit_card_fragment_add_cc_button);
            scanMyCreditCard = view.findViewById(R.id.add_cc_fragment_scan_my_credit_card_button);
            scanMyCardLayout = view.findViewById(R.id.add_cc_fragment_scan_my_credit_card_layout);
        }
    }

    private void adjustViews() {
        // A detached fragment has no main activity to pass to the expiration field, so the method
        // returns early.
        if (!isAdded()) {
            return;
        }

        if (currentCreditCardEditText != null) {
            currentCreditCardEditText.displayCardTypeIcon(false);
        }
        // False turns off the picker dialog, so the expiry is typed on the keyboard; focus then
        // moves straight to the add button.
        expirationEditText.useDialogForExpirationDateEntry(getMainActivity(), false);
        expirationEditText.setNextFocusForwardId(R.id.add_credit_card_fragment_add_cc_button);
    }

    private void checkCanReadCardWithCamera() {
        // When card.io reports that this device cannot read cards with the camera, both the scan
        // button layout and its hint text are hidden.
        if (!CardIOActivity.canReadCardWithCamera()) {
            setScanMyCardLayoutVisibility(View.GONE);
        } else {
            setScanMyCardLayoutVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void checkIfCardAlreadyAdded() {
        // Reads the value saved by onCreditCardResponseReceived, saveCreditCard or the removal
        // handler, so it shows what the server or the last add or remove left in preferences.
        String creditCardLastDigit = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (Util.isEmptyProfileString(creditCardLastDigit)) {
            setCurrentCreditCardVisibility(View.GONE);
        } else {
            setCurrentCreditCardVisibility(View.VISIBLE);
            // Expects at least four characters and shows only the last four. For example, a stored
            // value ending in 4242 is shown as "**** **** ****4242", with no space before the
            // digits.
            currentCreditCardEditText.setText("**** **** ****" + creditCardLastDigit.substring(creditCardLastDigit.length() - 4));
        }
    }

    /**
     * The scan layout and its hint text always change visibility together.
     */
    private void setScanMyCardLayoutVisibility(int visibility) {
        scanMyCardLayout.setVisibility(visibility);
        doItEasyWayTextView.setVisibility(visibility);
    }

    /**
     * The label, masked number and remove button form one group, shown only when a card is stored.
     */
    private void setCurrentCreditCardVisibility(int visibility) {
        currentCreditCardTextView.setVisibility(visibility);
        currentCreditCardEditText.setVisibility(visibility);
        removeCard.setVisibility(visibility);
    }

    private void setListeners() {
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });

        removeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCardDialog();
            }
        });

        scanMyCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCard();
            }
        });

        // Returning false leaves the editor action to the default handling, such as moving focus
        // to the add button set in adjustViews.
        expirationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        addCreditCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Any insertion of one or more
                // characters clears the scanned flag, while pure deletions (count 0) leave it
                // unchanged.
                if (count == 1) {
                    mCreditCardScanned = false;
                } else if (count > 1) {
                    // onCreditCardScanned sets the flag only after its setText calls. Otherwise
                    // the change event from the scanned text itself would clear it here at once.
                    if (mCreditCardScanned) {
                        mCreditCardScanned = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setTypeFace() {
        // The current card field's font is set again to medium further down, and that later call
        // is the one that lasts.
        currentCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        addCreditCardTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        doItEasyWayTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        creditCardNumberTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoBold());
        expirationDateTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoBold());
        currentCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        addCreditCardEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        expirationEditText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        addCard.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        removeCard.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
    }

    // Server response ////////////////////////////////////////////////////////////////////////////

    private void onRemoveCreditCardResponseReceived(RemoveCreditCardBean response) {
        // On success, an empty string is saved over the stored number, so checkIfCardAlreadyAdded
        // then hides the current card group.
        if (response.getResult()) {
            Toast.makeText(getActivity(), getString(R.string.credit_card_remove_successfully_removed),
                    Toast.LENGTH_LONG).show();

            ProfileUtils.saveCreditCardToPreferences(getActivity(), "");
            checkIfCardAlreadyAdded();
        } else {
            removeCreditCardErrorDialog(response);
        }
    }

    private void removeCreditCardErrorDialog(RemoveCreditCardBean response) {
        // The title is a fixed English string, and the message is the error text the server
        // returned.
        Util.showDialog("Remove credit card error",
                response.getError(),
                getMainActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                getString(R.string.dialog_btn_ok_cap),
                null,
                null);
	}

    private void onUpdateCreditCardResponseReceived(CreditCardBean response) {
        // A non-null token is the only success test. On success the new card's last four digits
        // and its payment method token are stored before the user is sent to the next fragment.
        if (response.getToken() != null) {
            // saveCreditCard reads the card field, so it must run here, while the field still
            // holds the entered number.
            saveCreditCard();
            getApplication().setPaymentMethodToken(response.getToken());
            switchPaymentMethod(response);

            Toast.makeText(getActivity(), getString(R.string.add_credit_card_success),
                    Toast.LENGTH_LONG).show();

            getMainActivity().selectFragment(getApplication().getNextFragmentId());
        } else {
            showSaveErrorDialog(response);
        }
    }

    private void showSaveErrorDialog(CreditCardBean response) {
        String errorMsg = getString(R.string.add_credit_card_error);
        // A null response means the request itself failed (see sendAddCreditCardRequest), so the
        // generic string is used. Otherwise the server's error text replaces it.
        if (response != null) {
            errorMsg = response.getError();
        }

        Util.showDialog(getString(R.string.add_credit_card_error),
                errorMsg,
                getMainActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                },
                getString(R.string.dialog_btn_ok_cap),
                null,
                null);
    }

    private void onCreditCardResponseReceived(CreditCardBean response) {
        // Despite the variable name, this is the masked number from the server;
        // checkIfCardAlreadyAdded later cuts it down to its last four characters.
        String creditCardLastDigit = response.getMaskedNumber();
        if (creditCardLastDigit != null && !creditCardLastDigit.isEmpty()) {
            ProfileUtils.saveCreditCardToPreferences(getActivity(), creditCardLastDigit);
            // The card type is taken only when a card exists. showRemoveCardDialog prefers it over
            // a type guessed from the stored digits.
            storedCardType = response.getCardType();
        } else {
            IWLogs.d(TAG, "Credit card is not added");
        }
        // Runs in both branches. With no card returned, whatever is already in preferences decides
        // whether the current card group is shown.
        checkIfCardAlreadyAdded();
    }

    // API calls //////////////////////////////////////////////////////////////////////////////////

    private void getCreditCard() {
        // The progress bar is shown only while attached. Both the error and next callbacks hide it
        // again under the same check.
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        subscriptions.add(NetworkService.getInstance(getContext())
                .getCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Failures are handed to the shared API error check with the exception
                        // message; the stored card view is left as it was.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreditCardBean response) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onCreditCardResponseReceived(response);
                    }
                }));
    }

    private void saveCreditCard() {
        String newCreditCard = getNewCreditCard();
        // Only the last four digits of the newly entered number are kept. For example,
        // "4111111111111111" is saved as "1111".
        ProfileUtils.saveCreditCardToPreferences(getActivity(), newCreditCard.substring(newCreditCard.length() - 4));
    }

    private void switchPaymentMethod(CreditCardBean response) {
        String responseType = response.getCardType();

        for (PaymentMethod method :
                getApplication().getPaymentMethods()) {
            // Picks the first payment method whose subtype equals the card type from the server.
            // It then updates the selected method and service fee together; with no match, both
            // stay unchanged.
            if (method.getSubtype().equals(responseType)) {
                getApplication().setMethod(method);
                getApplication().setServiceFee(method.getFee());
                break;
            }
        }
    }

    private void showRemoveCardDialog() {
        String creditCardLastDigit = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        // The dialog opens only when a card is stored, so the remove button does nothing if
        // preferences are empty.
        if (!Util.isEmptyProfileString(creditCardLastDigit)) {
            // The stored digits alone give no card type, so the server's is used once loaded.
            CardType cardType = CardType.fromCardNumber(creditCardLastDigit);
            String cardName = storedCardType != null ? storedCardType : cardType.name;
            String removeCreditCardMassage = getResources().getString(R.string.credit_card_massage1);
            removeCreditCardMassage += "\n" +
                    getApplication().getString(R.string.credit_card_massage2);
            // The card line names the type, then the last four stored digits. For example, a Visa
            // ending in 1111 reads "Visa **** **** **** 1111", with a space before the digits
            // unlike the on-screen mask.
            removeCreditCardMassage += "\n" + cardName + " **** **** **** " + creditCardLastDigit.substring(creditCardLastDigit.length() - 4);

            removeCreditCardMassage += "\n\n" +
                    getApplication().getString(R.string.credit_card_massage3);

            Util.showDialogForRemoveCard(getResources().getString(R.string.credit_card_remove_card_dialog_title),
                    removeCreditCardMassage,
                    getMainActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button starts the server removal; the reject button
                            // just closes the dialog.
                            removeCreditCard();
                        }
                    },
                    getResources().getString(R.string.credit_card_remove_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //noting to do here
                        }
                    },
                    getResources().getString(R.string.credit_card_remove_reject));
        }
    }

    private void removeCreditCard() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        AnalyticsHelper.getInstance(getMainActivity()).logEvent("My credit card screen",
                "Action",
                "Remove Card");

        // Progress and the analytics event are handled before the request. The response goes to
        // onRemoveCreditCardResponseReceived, which updates preferences and the view.
        subscriptions.add(NetworkService.getInstance(getContext())
                .removeCreditCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RemoveCreditCardBean>() {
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
                    public void onNext(RemoveCreditCardBean response) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onRemoveCreditCardResponseReceived(response);
                    }
                }));
    }

    private void addCard() {
        // The keyboard is hidden and the token requested only after validation passes. A failed
        // check shows its own dialog and stops here.
        if (validateData()) {
            hideKeyboard();
            getBraintreeClientToken();
        }
    }

    private int getRestaurantId() {
        if (getApplication() != null) {
            // The restaurant id is stored as a wider number and cast to int. Without an
            // application object, the family id string resource is parsed as the fallback.
            return (int) getApplication().getRestaurantBean().getId();
        }
        return Integer.parseInt(getString(R.string.family_id));
    }

    private void getBraintreeClientToken() {
        // The progress bar shown here is not hidden in onNext. It stays up through tokenization
        // and the server update, and is hidden by sendAddCreditCardRequest, onError or the catch
        // in setBraintreeFragment.
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getApplication())
                .getBraintreeClientToken(getRestaurantId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BraintreeClientToken>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getMainActivity().hideProgressBar();
                        // A token request failure shows the exception's localized message in a
                        // short toast, and no Braintree session is created.
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BraintreeClientToken response) {
                        onClientTokenReceived(response.getClientToken());
                    }
                }));
    }

    // Braintree //////////////////////////////////////////////////////////////////////////////////

    private void onClientTokenReceived(String clientToken) {
        // The Braintree fragment must exist before tokenize() is called, because tokenize passes
        // it to Card.tokenize. If creation throws InvalidArgumentException, the error is shown and
        // nothing is tokenized.
        setBraintreeFragment(clientToken);
        if (braintreeFragment != null) {
            tokenize();
        }
    }

    private void setBraintreeFragment(String clientToken) {
        try {
            // Registering the fragment as listener routes a successful tokenization to
            // onPaymentMethodNonceCreated and failures to onError(Exception).
            braintreeFragment = BraintreeFragment.newInstance(getMainActivity(), clientToken);
            braintreeFragment.addListener(this);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // If newInstance throws, nothing is assigned, so an earlier session could still be in
            // the field. Clearing it here keeps onClientTokenReceived from tokenizing with it.
            removeBraintreeListeners();
            getMainActivity().hideProgressBar();
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Safe to call with no session; otherwise the fragment is detached as listener and the
     * reference dropped, so a later add starts a new session.
     */
    private void removeBraintreeListeners() {
        if (braintreeFragment != null) {
            braintreeFragment.removeListener(this);
            braintreeFragment = null;
        }
    }

    private void tokenize() {
        String cardNumber = getNewCreditCard();
        String month = expirationEditText.getMonth();
        String year = expirationEditText.getYear();

        // Braintree's own validation is turned off because validateData has already checked the
        // number, card type and expiry locally.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .expirationMonth(month)
                .expirationYear(year)
                .validate(false);

        // Tokenizing is asynchronous. Its result arrives later through the listener callbacks, not
        // as a return value.
        Card.tokenize(braintreeFragment, cardBuilder);
    }

    // Validation /////////////////////////////////////////////////////////////////////////////////
    private boolean validateData() {
        // Short-circuit order means the expiry is checked only for a valid, supported card, so at
        // most one error dialog appears.
        return validateCard() && validateExpirationDate();
    }

    private boolean validateExpirationDate() {
        if (!expirationEditText.isValid()) {
            Util.showDialog(getString(R.string.add_credit_card_invalid_date_title),
                    getString(R.string.add_credit_card_invalid_date_msg),
                    getMainActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    },
                    getString(R.string.dialog_btn_ok_cap),
                    null,
                    null);
            return false;
        } else {
            return true;
        }
    }

    private boolean validateCard() {
        // The same number is checked twice: the field's own validity check, then the accepted card
        // type.
        if (addCreditCardEditText.isValid() && checkSupportedCreditCardType(Objects.requireNonNull(addCreditCardEditText.getText()).toString())) {
            return true;
        } else if (!addCreditCardEditText.isValid()) {
            Util.showDialog(getMainActivity().getString(R.string.add_credit_card_invalid_card),
                    getMainActivity().getString(R.string.add_credit_card_invalid_card_message),
                    getMainActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    },
                    getString(R.string.dialog_btn_ok_cap),
                    null,
                    null);
            return false;
        } else {
            Util.showDialog(null,
                    getMainActivity().getString(R.string.add_credit_card_screen_cc_type_error_message),
                    getMainActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    },
                    getString(R.string.dialog_btn_ok_cap),
                    null,
                    null);
            return false;
        }
    }

    private boolean checkSupportedCreditCardType(String cardNumber) {
        CardType type = CardType.fromCardNumber(cardNumber);
        // Only Mastercard, Maestro and Visa are accepted, as card.io detects them from the number;
        // any other detected type is rejected.
        if (type.equals(CardType.MASTERCARD) || type.equals(CardType.MAESTRO) || type.equals(CardType.VISA)) {
            return true;
        }
        return false;
    }

    // App API call ///////////////////////////////////////////////////////////////////////////////

    private void sendAddCreditCardRequest(String credentialId) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        // Insertion order is kept, so the fields go out as number, expiry, then nonce. The full
        // card number from the field is sent with the Braintree nonce.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("number", getNewCreditCard());
        body.put("expDate", getExpirationDate());
        body.put("paymentMethodNonce", credentialId);

        subscriptions.add(NetworkService.getInstance(getContext())
                .updateCreditCard(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreditCardBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Passing null makes showSaveErrorDialog use the generic error string,
                        // since a failed request has no server error text.
                        showSaveErrorDialog(null);
                    }

                    @Override
                    public void onNext(CreditCardBean response) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }

                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }

                        // Success or a server-side failure is decided from the response body in
                        // onUpdateCreditCardResponseReceived.
                        onUpdateCreditCardResponseReceived(response);
                    }
                }));
    }

    // Other //////////////////////////////////////////////////////////////////////////////////////

    private String getExpirationDate() {
        // Month and year come straight from the expiration field, joined with a slash in
        // month/year order.
        return expirationEditText.getMonth() + "/" + expirationEditText.getYear();
    }

    private String getNewCreditCard() {
        // The field's text must not be null, or this throws before any network call.
        return Objects.requireNonNull(addCreditCardEditText.getText()).toString();
    }

    private void hideKeyboard() {
        // Both fields are passed, so the keyboard is hidden whichever one has focus.
        Util.hideKeyboard(getActivity(), addCreditCardEditText);
        Util.hideKeyboard(getActivity(), expirationEditText);
    }

    private void clearEditText() {
        addCreditCardEditText.setText("");
        expirationEditText.setText("");
    }

    // Card scanner ///////////////////////////////////////////////////////////////////////////

    private void scanCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // Expiry is required, while CVV and postal code are not requested from the scanner.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("My credit card screen",
                "Action",
                "Scan Card");
    }

    private void handleScanResult(int requestCode, Intent data) {
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                // A scan without a valid expiry is ignored, and the fields are left untouched.
                if (scanResult.isExpiryValid()) {
                    // Keeps the last two digits of the four-digit year, and pads the month to two
                    // digits. For example, 7/2027 becomes month "07" and year "27".
                    String year = Integer.toString(scanResult.expiryYear).substring(2);
                    String month = String.format(Locale.getDefault(), "%02d", scanResult.expiryMonth);
                    onCreditCardScanned(scanResult.cardNumber, month, year);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void onCreditCardScanned(String cardNumber, String month, String year) {
        addCreditCardEditText.setText(cardNumber);
        // The expiry field gets month then year with no separator. For example, "07" and "27" are
        // entered as "0727".
        expirationEditText.setText(month + year);
        // Set after both setText calls, so the text watcher's reaction to the scanned number
        // cannot clear it.
        mCreditCardScanned = true;
    }

    @Override
    public void onError(Exception error) {
        // Braintree errors end the add-card chain, so the progress bar shown in
        // getBraintreeClientToken is hidden here.
        getMainActivity().hideProgressBar();
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
