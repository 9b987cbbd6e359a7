/*
 * Loads the user's stored card when the view is created and turns the reply into checkout state on
 * the application: the card token, the matching payment method, its service fee and the order
 * total with that fee. The request runs on an IO thread and its reply is handled on the main
 * thread. The handlers touch the activity and the views only while the fragment is still added.
 * The two buttons and the back key only switch MainActivity screens and rely on the state already
 * stored.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Payment step of the checkout (index 15): the stored card, chosen as the payment method with its
 * fee, leads to the CVV (10); without one, or for another card, the card screen (8) opens, after
 * which MainActivity continues to the CVV.
 */
public class PaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String SCREEN_NAME = "Payment method";
    /**
     * Prefix of the crash-log lines and the tag handed to checkRestaurantBean.
     */
    private static final String TAG = "PaymentMethodFragment";

    /**
     * Kept as fields because the network reply fills them in after onCreateView has returned.
     */
    private TextView mCardTv;
    private TextView mTotalTv;
    private TextView mUseCardBtn;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A new composite for each view, because getCreditCard adds its request to it.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.payment_method_fragment_layout, container, false);
        mCardTv = view.findViewById(R.id.payment_method_card_tv);
        mTotalTv = view.findViewById(R.id.payment_method_total_tv);
        mUseCardBtn = view.findViewById(R.id.payment_method_use_card_btn);
        TextView addCardBtn = view.findViewById(R.id.payment_method_add_card_btn);
        // Goes straight on, because onCreditCardReceived has already put the method, fee and token
        // on the application; the button is visible only once a method was found.
        mUseCardBtn.setOnClickListener(v -> getMainActivity().selectFragment(10));
        // Adding a card stays possible even when a card is stored.
        addCardBtn.setOnClickListener(v -> getMainActivity().selectFragment(8));

        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        // Same customization colours as the basket bar on the menu screen.
        mUseCardBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean));
        mUseCardBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
        getCreditCard();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    private void getCreditCard() {
        // Shown before subscribing and hidden in both onNext and onError, so a failed request does
        // not leave the bar up.
        getMainActivity().showProgressBar();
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
                        // The reply can arrive after the fragment has left its activity, so the
                        // activity is touched only while the fragment is added; the error still
                        // goes to checkApiCallError.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreditCardBean response) {
                        // A reply that arrives after the fragment has left is dropped whole, so no
                        // checkout state changes then.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onCreditCardReceived(response);
                        }
                    }
                }));
    }

    /**
     * The stored card becomes the payment method of its type, as AddCreditCardFragment does for a
     * new card; the order total then includes that method's fee.
     */
    private void onCreditCardReceived(CreditCardBean card) {
        PaymentMethod method = null;
        // A masked number counts as a stored card only when Util.isEmptyProfileString does not
        // treat it as empty; otherwise method stays null.
        if (!Util.isEmptyProfileString(card.getMaskedNumber())) {
            ProfileUtils.saveCreditCardToPreferences(getActivity(), card.getMaskedNumber());
            getApplication().setPaymentMethodToken(card.getToken());
            // The first method whose subtype equals the card type wins. When none matches, method
            // stays null even though the card and token were stored, which hides the use-card
            // button and leaves only adding a card.
            for (PaymentMethod paymentMethod : getApplication().getPaymentMethods()) {
                if (paymentMethod.getSubtype().equals(card.getCardType())) {
                    method = paymentMethod;
                    break;
                }
            }
            String number = card.getMaskedNumber();
            // Shows the card type and the last four characters, e.g. a masked number ending in
            // 1234 gives the type followed by "**** 1234".
            mCardTv.setText(getString(R.string.payment_method_your_card, card.getCardType() + " **** " + number.substring(number.length() - 4)));
        } else {
            mCardTv.setText(R.string.payment_method_no_card);
        }
        // Written even when null, so a method left over from an earlier pass is replaced.
        getApplication().setMethod(method);
        getApplication().setServiceFee(method != null ? method.getFee() : null);
        // The chosen method's fee, or 0.0 without one, goes into the same cents total that
        // SelectDishesFragment computes with 0.0; dividing by 100.0 gives currency units, e.g.
        // 1875 cents becomes 18.75.
        getApplication().setTotalOrderSum(PriceUtils.calculateTotalInCents(getApplication().getOrderedMenu(),
                method != null ? method.getFee() : 0.0, true, true) / 100.0);
        mTotalTv.setText(getString(R.string.checkout_total, Util.getFormattedPrice(getApplication().getTotalOrderSumWithFees())));
        mUseCardBtn.setVisibility(method != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to screen 5, the screen SelectDishesFragment.openBasket opens.
        getMainActivity().selectFragment(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
