/*
 * Builds the basket overview from the order state held by the application object. That state
 * (ordering method, promo code, payment methods, chosen method, service fee and order total) is
 * shared with the other checkout screens, and this screen writes the total. Each new view rebuilds
 * the ordered menu, resets the delivery fee, draws the lines and totals, then asks the back end
 * for payment fees. A change of ordering method, an accepted promo code, or a fee reply each
 * recompute the totals through showTotals. An accepted code also asks for the fees again. Continue
 * picks the next screen from the login state, the ordering method and the stored contact details.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.PriceUtils;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomOrderingMethodView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Basket overview (index 5): the ordered dishes and the totals, delivery or collection, the time
 * (6) and comment (11) of the order, a promo code and the payment fees for the order. Continue
 * goes to the contact details (12, where MainActivity asks a signed-out customer to log in first),
 * or straight to payment (15) for a signed-in collection customer whose name and phone are known.
 */
public class OrderOverviewFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String SCREEN_NAME = "Order overview";
    private static final String TAG = "OrderOverviewFragment";

    private CustomOrderingMethodView mDeliveryMethodView;
    private CustomOrderingMethodView mCollectionMethodView;
    private LinearLayout mItemsLl;
    private TextView mSubtotalTv;
    private TextView mSpecialOfferTv;
    private TextView mPromoDiscountTv;
    private TextView mDeliveryFeeTv;
    private TextView mPaymentFeeTv;
    private TextView mTotalTv;
    private TextView mMinDeliveryTv;
    private TextView mTimeTv;
    private TextView mCommentTv;
    private EditText mPromoCodeEt;
    private TextView mPromoCodeErrorTv;
    private TextView mContinueBtn;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        // A fresh container for each view; the promo and fee requests are added to it.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.order_overview_fragment_layout, container, false);
        initViews(view);

        // The basket may come from the menu, favourites or a reorder; it is read afresh each time.
        getApplication().setOrderedMenu(PriceUtils.createOrderedMenu(getApplication().getRestaurantMenu()));
        // Reset from the restaurant on each view; showTotals reads it back from the application.
        getApplication().setDeliveryFee(getRestaurant().getDeliveryFee());
        // The ordering method is settled first because showTotals and requestPaymentFees read it.
        // The totals are drawn with whatever fee is already held, and redrawn when the fee reply
        // arrives.
        initOrderingMethod();
        showOrderedItems();
        showTimeAndComment();
        showTotals();
        requestPaymentFees();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }

    private void initViews(View view) {
        mDeliveryMethodView = view.findViewById(R.id.order_overview_delivery_method);
        mCollectionMethodView = view.findViewById(R.id.order_overview_collection_method);
        mItemsLl = view.findViewById(R.id.order_overview_items_ll);
        mSubtotalTv = view.findViewById(R.id.order_overview_subtotal_tv);
        mSpecialOfferTv = view.findViewById(R.id.order_overview_special_offer_tv);
        mPromoDiscountTv = view.findViewById(R.id.order_overview_promo_discount_tv);
        mDeliveryFeeTv = view.findViewById(R.id.order_overview_delivery_fee_tv);
        mPaymentFeeTv = view.findViewById(R.id.order_overview_payment_fee_tv);
        mTotalTv = view.findViewById(R.id.order_overview_total_tv);
        mMinDeliveryTv = view.findViewById(R.id.order_overview_min_delivery_tv);
        mTimeTv = view.findViewById(R.id.order_overview_time_tv);
        mCommentTv = view.findViewById(R.id.order_overview_comment_tv);
        mPromoCodeEt = view.findViewById(R.id.order_overview_promo_code_et);
        mPromoCodeErrorTv = view.findViewById(R.id.order_overview_promo_code_error_tv);
        mContinueBtn = view.findViewById(R.id.order_overview_continue_btn);

        mTimeTv.setOnClickListener(v -> getMainActivity().selectFragment(6));
        mCommentTv.setOnClickListener(v -> getMainActivity().selectFragment(11));
        view.findViewById(R.id.order_overview_promo_code_btn).setOnClickListener(v -> applyPromoCode());
        mContinueBtn.setOnClickListener(v -> onContinuePressed());
        // A code accepted earlier in this order is shown again in the field.
        PromoCodeResponse promoCodeResponse = getApplication().getPromoCodeResponse();
        if (promoCodeResponse != null && promoCodeResponse.getPromoCode() != null) {
            mPromoCodeEt.setText(promoCodeResponse.getPromoCode().getCode());
        }
    }

    private RestaurantBean getRestaurant() {
        return getApplication().getRestaurantBean();
    }

    // Delivery or collection //////////////////////////////////////////////////////////////////

    private void initOrderingMethod() {
        RestaurantBean restaurant = getRestaurant();
        // Only when neither method is set yet: collection if the restaurant offers it, otherwise
        // delivery. For example, a restaurant that offers both starts on collection; one that only
        // delivers starts on delivery.
        if (!getApplication().isWantDelivery() && !getApplication().isWantTakeaway()) {
            getApplication().setWantTakeaway(restaurant.isCanTakeaway());
            getApplication().setWantDelivery(!restaurant.isCanTakeaway());
        }
        // Options the restaurant does not offer are hidden, so the user can only choose one it
        // supports.
        mDeliveryMethodView.setVisibility(restaurant.isCanDelivery() ? View.VISIBLE : View.GONE);
        mCollectionMethodView.setVisibility(restaurant.isCanTakeaway() ? View.VISIBLE : View.GONE);
        mDeliveryMethodView.setOnClickListener(v -> onOrderingMethodChosen(true));
        mCollectionMethodView.setOnClickListener(v -> onOrderingMethodChosen(false));
        showOrderingMethod();
    }

    private void showOrderingMethod() {
        boolean delivery = getApplication().isWantDelivery();
        // The second argument is true only for the chosen method, and the other view is then given
        // its unpressed state.
        mDeliveryMethodView.initOrderingView(true, delivery);
        mCollectionMethodView.initOrderingView(false, !delivery);
        if (delivery) {
            mCollectionMethodView.initUnPressedState();
        } else {
            mDeliveryMethodView.initUnPressedState();
        }
    }

    private void onOrderingMethodChosen(boolean delivery) {
        // Both flags are set together, so after a user choice exactly one is true.
        getApplication().setWantDelivery(delivery);
        getApplication().setWantTakeaway(!delivery);
        showOrderingMethod();
        // Redrawn because the delivery fee line, the minimum check and the Continue state depend
        // on the method.
        showTotals();
    }

    // Basket ///////////////////////////////////////////////////////////////////////////////////

    /**
     * One row per dish and addon combination: "2x Dish, addon" and its price after the category
     * discount.
     */
    private void showOrderedItems() {
        // Cleared first so that drawing again does not add duplicate rows.
        mItemsLl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (MenuCategoryBean category : getApplication().getOrderedMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                // Each distinct addon list of an item gets its own row with its own quantity. For
                // example, two pizzas with cheese and one plain give "2x Pizza, Cheese" and "1x
                // Pizza".
                for (List<MenuAddonBean.MenuAddonItem> addons : item.getOrderedAddonsSet()) {
                    int quantity = item.getQuantityForOrderedAddons(addons);
                    StringBuilder name = new StringBuilder(getString(R.string.number_of_items_sign, quantity))
                            .append(' ').append(item.getTitle());
                    for (MenuAddonBean.MenuAddonItem addon : addons) {
                        name.append(", ").append(addon.getTitle());
                    }
                    View row = inflater.inflate(R.layout.order_overview_item_layout, mItemsLl, false);
                    ((TextView) row.findViewById(R.id.order_item_name_tv)).setText(name);
                    ((TextView) row.findViewById(R.id.order_item_price_tv)).setText(Util.getFormattedPrice(
                            item.getPriceWithAddonWithDiscountCents(addons, category.getDiscount()) * quantity / 100));
                    mItemsLl.addView(row);
                }
            }
        }
    }

    private void showTimeAndComment() {
        // ASAP is shown when the user pressed it or no hour is set (negative). A negative minute
        // becomes 00, so hour 18 with minute -1 shows "18:00"; hour 9 with minute 5 shows "09:05".
        if (getApplication().isUserPressAssapButton() || getApplication().getPickUpHour() < 0) {
            mTimeTv.setText(R.string.checkout_time_asap);
        } else {
            mTimeTv.setText(getString(R.string.checkout_time_chosen, String.format(Locale.getDefault(), "%02d:%02d",
                    getApplication().getPickUpHour(), Math.max(getApplication().getPickUpMinute(), 0))));
        }
        String comment = getApplication().getAdditionalInfo();
        // An empty comment shows the prompt to add one instead.
        mCommentTv.setText(comment.isEmpty() ? getString(R.string.checkout_add_comment) : getString(R.string.checkout_comment, comment));
    }

    /**
     * The basket after category discounts, less the special offer and the promo code, plus the
     * delivery fee and, once a card is chosen, its fee. Kept as the order total for the payment.
     */
    private void showTotals() {
        ArrayList<MenuCategoryBean> orderedMenu = getApplication().getOrderedMenu();
        RestaurantBean restaurant = getRestaurant();
        Double serviceFee = getApplication().getServiceFee();
        // The fee counts only when a method is chosen and its fee is known; otherwise 0.
        double paymentFee = getApplication().getMethod() != null && serviceFee != null ? serviceFee : 0;
        // Stored before the total line below reads getTotalOrderSumWithFees, so this order of
        // steps matters.
        getApplication().setTotalOrderSum(PriceUtils.calculateTotalInCents(orderedMenu, paymentFee, true, true) / 100.0);

        double subtotalCents = PriceUtils.calculateSubTotalSumCents(orderedMenu);
        mSubtotalTv.setText(getString(R.string.checkout_subtotal, Util.getFormattedPrice(subtotalCents / 100)));
        // The offer line is hidden when the discount is zero.
        double offer = PriceUtils.specialOfferDiscountCentsValue(orderedMenu) / 100;
        showLine(mSpecialOfferTv, offer > 0, getString(R.string.checkout_special_offer, Util.getFormattedPrice(offer)));
        PromoCodeResponse promoCodeResponse = getApplication().getPromoCodeResponse();
        boolean promo = promoCodeResponse != null && promoCodeResponse.getPromoCode() != null;
        // The promo text is built only when a code is applied, since otherwise there is no code to
        // read.
        showLine(mPromoDiscountTv, promo, promo ? getString(R.string.checkout_promo_discount, promoCodeResponse.getPromoCode().getCode(),
                Util.getFormattedPrice(PriceUtils.promoCodeCentsValue(orderedMenu) / 100)) : "");
        boolean delivery = getApplication().isWantDelivery();
        showLine(mDeliveryFeeTv, delivery, getString(R.string.checkout_delivery_fee, Util.getFormattedPrice(getApplication().getDeliveryFee())));
        showLine(mPaymentFeeTv, paymentFee > 0, getString(R.string.checkout_payment_fee, Util.getFormattedPrice(paymentFee)));
        mTotalTv.setText(getString(R.string.checkout_total, Util.getFormattedPrice(getApplication().getTotalOrderSumWithFees())));

        // The comparison is in cents and uses the subtotal before the offer and promo code. For
        // example, a subtotal of 1200 cents against a minimum of 15 (1500 cents) shows the minimum
        // line and disables Continue.
        boolean belowMinimum = delivery && subtotalCents < restaurant.getDeliveryMinAmount() * 100;
        showLine(mMinDeliveryTv, belowMinimum, getString(R.string.checkout_min_delivery, Util.getFormattedPrice(restaurant.getDeliveryMinAmount())));
        // Continue needs a non-empty basket, the minimum met when delivering, and payment methods
        // held by the application; the fee reply replaces those methods.
        mContinueBtn.setEnabled(!orderedMenu.isEmpty() && !belowMinimum && !getApplication().getPaymentMethods().isEmpty());
    }

    /**
     * The text is set even when the line is hidden.
     */
    private static void showLine(TextView line, boolean show, String text) {
        line.setText(text);
        line.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Promo code and fees //////////////////////////////////////////////////////////////////////

    private void applyPromoCode() {
        // A blank code does nothing: no request, and no change to any code already applied.
        String code = mPromoCodeEt.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        Util.hideKeyboard(getActivity(), mPromoCodeEt);
        getMainActivity().showProgressBar();
        subscriptions.add(NetworkService.getInstance(getContext()).checkPromoCode(code, getRestaurant().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PromoCodeResponse>() {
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
                    public void onNext(PromoCodeResponse response) {
                        // The reply is only handled while attached; otherwise it is dropped.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                            onPromoCodeChecked(response);
                        }
                    }
                }));
    }

    /**
     * A valid code is applied and the fees asked again for the lower amount; a refused one keeps
     * the code applied before and shows the back end's reason.
     */
    private void onPromoCodeChecked(PromoCodeResponse response) {
        if (response.getPromoCode() != null) {
            getApplication().setPromoCodeResponse(response);
            mPromoCodeErrorTv.setVisibility(View.GONE);
            showTotals();
            requestPaymentFees();
        } else {
            mPromoCodeErrorTv.setText(response.getError());
            mPromoCodeErrorTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fees are computed on the basket after discounts, without delivery and fees.
     */
    private void requestPaymentFees() {
        ArrayList<MenuCategoryBean> orderedMenu = getApplication().getOrderedMenu();
        // An empty basket sends no request, so the payment methods already held stay as they are.
        if (orderedMenu.isEmpty()) {
            return;
        }
        // The amount is in currency units and is computed with a payment fee of 0.
        NewOrderInfo orderInfo = new NewOrderInfo(getRestaurant().getId(),
                PriceUtils.calculateTotalInCents(orderedMenu, 0.0, true, true) / 100.0, getApplication().isWantDelivery());
        subscriptions.add(NetworkService.getInstance(getContext()).calculatePaymentFees(orderInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<PaymentMethod>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the held methods and fee are left unchanged.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<PaymentMethod> paymentMethods) {
                        // The new methods are stored even if the fragment has left; only the
                        // redraw is guarded.
                        onPaymentMethodsReceived(paymentMethods);
                    }
                }));
    }

    /**
     * A card chosen before keeps its type, now with the fee for this amount.
     */
    private void onPaymentMethodsReceived(ArrayList<PaymentMethod> paymentMethods) {
        getApplication().setPaymentMethods(paymentMethods);
        PaymentMethod chosen = getApplication().getMethod();
        // Cleared first, so if no new method has the chosen subtype, no method and no fee remain
        // and showTotals counts a fee of 0. If several methods share the subtype, the last one
        // wins.
        getApplication().setMethod(null);
        getApplication().setServiceFee(null);
        for (PaymentMethod method : paymentMethods) {
            if (chosen != null && method.getSubtype().equals(chosen.getSubtype())) {
                getApplication().setMethod(method);
                getApplication().setServiceFee(method.getFee());
            }
        }
        if (isAdded()) {
            showTotals();
        }
    }

    private void onContinuePressed() {
        // Any one of these sends the user to contact details (12): a login is needed, delivery is
        // chosen, or the stored name or phone is empty. A signed-in collection customer with both
        // stored goes straight to payment (15).
        boolean needContactDetails = Util.isNeedLogin(getContext()) || getApplication().isWantDelivery()
                || Util.isEmptyProfileString(ProfileUtils.getProfileName(getContext()))
                || Util.isEmptyProfileString(ProfileUtils.getProfilePhone(getContext()));
        getMainActivity().selectFragment(needContactDetails ? 12 : 15);
    }

    @Override
    public void onBackButtonPressed() {
        // Back always returns to screen 1.
        getMainActivity().selectFragment(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
