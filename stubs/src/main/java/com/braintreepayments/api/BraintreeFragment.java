/*
 * Stand-in for com.braintreepayments.api.BraintreeFragment (Braintree SDK, not used by this
 * build). Plain payment stand-in: it answers unpaid. Tokenizing and 3-D Secure tell the registered
 * BraintreeErrorListeners "Payments are not available" and create no nonce, unless a test's own
 * call to setNonceForTest gave one; then the PaymentMethodNonceCreatedListeners get that nonce.
 */
package com.braintreepayments.api;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment extends Fragment {

    public static final String TAG = "com.braintreepayments.api.BraintreeFragment";

    static final String PAYMENTS_NOT_AVAILABLE = "Payments are not available";

    private static String sNonceForTest;

    private final List<BraintreeListener> listeners = new ArrayList<>();

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization)
            throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        if (TextUtils.isEmpty(authorization)) {
            throw new InvalidArgumentException("Authorization is empty");
        }
        // Always a new fragment; the library first reuses one already added under TAG.
        BraintreeFragment fragment = new BraintreeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    /** Test hook: the nonce the next payment calls create, or null to answer unpaid again. */
    public static synchronized void setNonceForTest(String nonce) {
        sNonceForTest = nonce;
    }

    static synchronized String getNonceForTest() {
        return sNonceForTest;
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public <T extends BraintreeListener> void removeListener(T listener) {
        listeners.remove(listener);
    }

    /**
     * Gives the test's nonce to the nonce listeners, or the unpaid error to the error listeners.
     */
    void answer() {
        String nonce = getNonceForTest();
        for (BraintreeListener listener : new ArrayList<>(listeners)) {
            if (nonce != null && listener instanceof PaymentMethodNonceCreatedListener) {
                ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(new CardNonce(nonce));
            } else if (nonce == null && listener instanceof BraintreeErrorListener) {
                ((BraintreeErrorListener) listener).onError(new Exception(PAYMENTS_NOT_AVAILABLE));
            }
        }
    }
}
