/*
 * Shows the order-confirmed screen. The screen leaves either on its own after 20 seconds or when
 * its button is tapped, and both paths go through showMyOrdersFragment, which sends guests to
 * fragment 1 after wiping their profile data and sends other users to fragment 3. The countdown
 * runs only while the main activity's count-down flag is set. disableExitTimer both cancels the
 * timer and clears that flag, so pausing the screen turns the auto-exit off until something sets
 * the flag again. When the stored phone is empty, outside a screen grab, a dialog stops the
 * countdown and offers either to go to fragment 9 or to resume the countdown.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomCancellationView;
import com.jalnetro.jalnetro.views.CustomTextView;

import org.jetbrains.annotations.NotNull;

public class ThankYouForOrderFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "ThankYouForOrderFragment";

    public static final String SCREEN_NAME = "Order confirmed";

    /**
     * Current auto-exit countdown. It stays null until startExitTimer first runs with the activity
     * flag set, and it is replaced, after the old one is cancelled, on each restart.
     */
    private CountDownTimer mExitTimer;
    private CustomTextView showMyOrders;

    public ThankYouForOrderFragment() {
    }

    public static ThankYouForOrderFragment newInstance() {
        ThankYouForOrderFragment fragment = new ThankYouForOrderFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sendCrashliticLog(TAG + " onCreateView called");
        View layout = inflater.inflate(R.layout.thank_you_for_order_layout, container, false);
        showMyOrders=layout.findViewById(R.id.thank_you_for_order_show_my_orders);
        // Guests get an OK label instead of the show-my-orders text, because for them the button
        // leads to fragment 1 rather than to fragment 3.
        if(isGuestWantsMakeOrder()){
            showMyOrders.setText(getText(R.string.dialog_btn_ok_cap));
        }
        showMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyOrdersFragment();
            }
        });

        // Started before the phone check so that disableExitTimer below has a timer to cancel. If
        // the activity flag is already off, no timer is created and that later cancel does
        // nothing.
        startExitTimer();

        String phoneNumber = ProfileUtils.getProfilePhone(getActivity());
        // A null phone counts as empty because TextUtils.isEmpty returns true for null, and the
        // literal text "null" is treated the same way.
        if (TextUtils.isEmpty(phoneNumber) || "null".equals(phoneNumber)) {
            if (!Util.isScreenGrab()) {
                disableExitTimer();
                // The countdown is stopped while the dialog is open, so the screen cannot navigate
                // away underneath it. One button switches to fragment 9, and the other restores
                // the flag and restarts the countdown.
                Util.showDialog(null, getString(R.string.please_fill_phone_number), getMainActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().selectFragment(9);
                    }
                }, getString(R.string.goto_profile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // disableExitTimer cleared the activity's flag, so it is set again first.
                        getMainActivity().setCountDownEnabled(true);
                        startExitTimer();
                    }
                }, getString(R.string.dialog_btn_ok_cap));
            }
        }

        initCancellationView(layout);
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return layout;
    }

    private void initCancellationView(@NotNull View layout) {
        CustomCancellationView cancellationView = layout.findViewById(R.id.custom_cancellation_view);
        cancellationView.initCancellationView(getApplication().getRestaurantBean(), false);
    }

    private void implementCustomizations() {
        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        showMyOrders.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), customizationBean));
        showMyOrders.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Showed");
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the countdown and clears the activity flag, so a screen left in the background
        // never navigates away by itself. After this, startExitTimer creates no timer until the
        // flag is set true again.
        disableExitTimer();
    }

    /**
     * Does nothing when the activity's count-down flag is off. Otherwise any running timer is
     * cancelled first, so only one timer can reach onFinish for this screen.
     */
    private void startExitTimer() {
        if (getMainActivity().isCountDownEnabled()) {
            if(mExitTimer!=null)
                mExitTimer.cancel();

            // 20000 ms total with 1000 ms ticks: the screen auto-dismisses after 20 seconds.
            // onTick is empty; only onFinish matters.
            mExitTimer = new CountDownTimer(20000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Auto Dismiss");
                    showMyOrdersFragment();
                }

            }.start();
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Skips the work when the fragment is not attached to an activity.
        if (isAdded()) {
            clearGuestData();
            getMainActivity().selectFragment(1);
        }
    }

    /**
     * Applies only while a guest is ordering. It deletes the stored profile data and then resets
     * the application's guest flag, so a second call does nothing.
     */
    public void clearGuestData() {
        if (isGuestWantsMakeOrder()) {
            ProfileUtils.deleteUserData(getContext());
            getApplication().setGuestWantsMakeOrder(false);
        }
    }
    public boolean isGuestWantsMakeOrder(){
        return getApplication().isGuestWantsMakeOrder();
    }

    /**
     * The activity flag is cleared only when a timer exists. If startExitTimer never created one,
     * the flag is left as it was.
     */
    private void disableExitTimer() {
        if(mExitTimer!=null) {
            mExitTimer.cancel();
            getMainActivity().setCountDownEnabled(false);
        }
    }


    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_NEW_ORDER;
    }


    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Guests take the same route as the back button, with data cleared and fragment 1 shown.
     * Everyone else is logged as a tap and sent to fragment 3. The timer's onFinish also ends
     * here.
     */
    private void showMyOrdersFragment(){
        if (isGuestWantsMakeOrder()) {
            clearGuestData();
            getMainActivity().selectFragment(1);
        } else {
            AnalyticsHelper.getInstance(getMainActivity()).logEvent("Thanks Screen", "Navigation", "Show My Order Tapped");
            getMainActivity().selectFragment(3);
        }
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
