/*
 * Lets the user pick a pick-up time on a 24-hour TimePicker, checks it against the restaurant and
 * keeps the chosen hour and minute on the application object. The picker is seeded from the stored
 * pick-up hour and minute in onCreateView and again in onResume, with a stored hour of 24 shown as
 * 0. Pressing the select text runs checkPickupTime, which turns the picker into milliseconds since
 * midnight, sets the next-day flag and asks the restaurant bean whether the time is valid. On
 * success the ASAP flags and time are stored and fragment 5 is selected. When the pick lies before
 * the restaurant minimum, the picker is moved to that minimum through setTimePickerCurrentTime,
 * which also stores it.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class PickUpTimeFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "PickUpTimeFragment";
    /**
     * Sent to both analytics helpers at the end of onCreateView.
     */
    public static final String SCREEN_NAME = "Choose time";
    @BindView(R.id.choose_time_tv)
    TextView chooseTimeTv;
    @BindView(R.id.choose_asap_time_ll)
    LinearLayout chooseTimeLl;
    @BindView(R.id.choose_asap_cv)
    CardView chooseAsapCv;
    @BindView(R.id.pick_up_time_title)
    TextView pickUpTimeTitle;


    @BindView(R.id.pick_up_time_picker)
    TimePicker pickUpTimePicker;
    @BindView(R.id.pick_up_time_select_tv)
    TextView pickUpTimeSelectTv;
    Unbinder unbinder;

    /**
     * Last result of isPickTimeValid for the picked time, null when valid; the select click reads
     * it after checkPickupTime returns false to decide whether a minimum-time message still has to
     * be shown.
     */
    private String error;


    /**
     * The arguments bundle is empty and nothing reads from it.
     */
    public static PickUpTimeFragment newInstance() {
        PickUpTimeFragment frag = new PickUpTimeFragment();

        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }

    /**
     * Reset to null at the start of every checkPickupTime; it becomes non-null only when the pick
     * failed, lay before the minimum, and the minimum itself also failed validation, in which case
     * it holds that message.
     */
    private String minTimeError;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pick_up_time_fragment_layout, container, false);
        checkRestaurantBean(TAG);
        sendCrashliticLog("PickUpTimeFragment onCreateView called");
        // Binding has to happen before the picker and select text are used below; the Unbinder is
        // kept so onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, rootView);

        pickUpTimePicker.setIs24HourView(true);
        // The picker takes hours 0 to 23, so a stored hour of 24 is shown as midnight, 0.
        if (getApplication().getPickUpHour() == 24) {

            pickUpTimePicker.setCurrentHour(0);

        } else
            pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour());
        pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
        pickUpTimePicker.invalidate();


        pickUpTimeSelectTv.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        pickUpTimeSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAdded keeps a late click from using getString or the activity after detach.
                // checkPickupTime runs first because it sets the next-day flag even for a valid
                // time; the ASAP check then compares the picker with the minimum before the time
                // is copied to the application.
                if (isAdded() && checkPickupTime()) {
                    setAsapAndChooseButtonState(checkIfTimeIsEqualsAsap());
                    setCurrentTimeToApplication();
                    getMainActivity().selectFragment(5);
                } else if (minTimeError != null || getString(R.string.new_order_dialog_pickuptime_min_time_err).equals(error)) {
                    // minTimeError holds the result of validating the minimum time. That result is
                    // null when the minimum time is valid, so the pick error is shown instead;
                    // other pick errors already got their dialog in checkPickupTime.
                    Util.showDialog(null, minTimeError != null ? minTimeError : error, getMainActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            }
        });

        initChooseAsap();
        implementCustomizations();
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return rootView;
    }

    private void initChooseAsap() {
        if (getApplication().getRestaurantBean() != null) {
            // getNowMillis supplies the current time of day for the pre-order check; when it
            // reports a pre-order the ASAP card is hidden, but its click listener below is still
            // attached.
            boolean isPreOrder = RestaurantUtils.isPreOrder(getApplication().getRestaurantBean(), getMainActivity(), getNowMillis(), getApplication().isWantTakeaway(), getApplication().isWantDelivery());
            if (isPreOrder) {
                chooseAsapCv.setVisibility(View.GONE);
            }
        }
        chooseAsapCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupAsapTime();
            }
        });
    }

    private void setupAsapTime() {
        // The minimum is in milliseconds since midnight and depends on the delivery and takeaway
        // choices; it may pass 24 hours, which setTimePickerCurrentTime wraps.
        int minTime = getApplication().getRestaurantBean().getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
        setTimePickerCurrentTime(minTime);

    }


    /**
     * Uses hour and minute only, dropping seconds; 13:30 gives 13*3,600,000 + 30*60,000 =
     * 48,600,000. The largest value, 23:59, is 86,340,000, well inside an int.
     */
    private int getNowMillis() {
        Time now = new Time();
        now.setToNow();
        return (now.hour * 1000 * 60 * 60) + // ore
                now.minute * 60 * 1000; // minuti
    }

    private void implementCustomizations() {
        AppCustomizationBean bean = getApplication().getAppCustomizationBean();

        // Button colors follow the app customization bean.
        pickUpTimeSelectTv.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), bean));
        pickUpTimeSelectTv.setTextColor(AppCustomizationUtils.getTextColor(getContext(), bean));
    }

    private boolean checkPickupTime() {
        RestaurantBean restaurant = getApplication().getRestaurantBean();
        boolean pickTime;
        minTimeError = null;
        Log.d(TAG, "checkPickupTime: " + pickUpTimePicker.getCurrentHour());
        Calendar rightNow = Calendar.getInstance();
        // Current time of day in milliseconds, the same unit as the restaurant times.
        int nowMilliss = (rightNow.get(Calendar.HOUR_OF_DAY) * 60 + rightNow.get(Calendar.MINUTE)) * 60 * 1000;
        // midnight is validated as hour 24
        int hours = pickUpTimePicker.getCurrentHour() == 0 ? 24 : pickUpTimePicker.getCurrentHour();
        int millisecondpickUpTime = (pickUpTimePicker.getCurrentMinute() + (hours * 60)) * 60 * 1000;
        // This raw-hour value, with midnight as 0, is only compared with now. At 20:00
        // (72,000,000) a pick of 00:15 gives 900,000, so the order is flagged for the next day,
        // while the value validated is (15 + 24*60)*60,000 = 87,300,000.
        int millisecondPickHoursAndMinutes = (pickUpTimePicker.getCurrentMinute() + (pickUpTimePicker.getCurrentHour() * 60)) * 60 * 1000;
        if (millisecondPickHoursAndMinutes < nowMilliss) {
            getApplication().setNextDayOrder(true);
        } else
            getApplication().setNextDayOrder(false);
        // The message stays in error for the select click; the minimum-time message gets no dialog
        // here because the click handler chooses between it and the minimum's own message.
        if ((error = restaurant.isPickTimeValid(millisecondpickUpTime, getApplication().isWantDelivery(), getApplication().isWantTakeaway(), getActivity(), 0)) != null) {
            if (!error.equals(getString(R.string.new_order_dialog_pickuptime_min_time_err)))
                Util.showDialog(null, error, getMainActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.dialog_btn_ok_cap), null, null);

            int minTime = restaurant.getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());
            // Only for a pick before the minimum: if the minimum itself validates, the picker
            // jumps to it so the next select can pass; either way this call returns false.
            if (minTime > millisecondpickUpTime) {
                if ((minTimeError = restaurant.isPickTimeValid(minTime, getApplication().isWantDelivery(), getApplication().isWantTakeaway(), getActivity(), 0)) == null) {
                    setTimePickerCurrentTime(minTime);
                }
            }
            pickTime = false;
        } else pickTime = true;


        return pickTime;
    }

    private void setTimePickerCurrentTime(int minTime) {
        // For example 87,300,000 ms gives 1455 minutes, so hours 24 and minute 15, shown as 00:15.
        int minutes = (minTime / 1000) / 60;
        int hours = minutes / 60;
        int minute = minutes % 60;
        if (pickUpTimePicker != null) {
            // the picker is replaced by a new instance so that it shows the new time
            ViewGroup parent = (ViewGroup) pickUpTimePicker.getParent();
            parent.removeView(pickUpTimePicker);
            // The new picker goes to the end of the parent with centered FrameLayout params and
            // replaces the field, so later reads such as setCurrentTimeToApplication use it.
            pickUpTimePicker = new TimePicker(getActivity());
            pickUpTimePicker.setLayoutParams(new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            pickUpTimePicker.setIs24HourView(true);
            if (hours >= 24) {

                pickUpTimePicker.setCurrentHour(hours - 24);

            } else
                pickUpTimePicker.setCurrentHour(hours);
            pickUpTimePicker.setCurrentMinute(minute);
            pickUpTimePicker.invalidate();
            parent.addView(pickUpTimePicker);
        }
        // An hour of 24 or more is stored wrapped, as the picker shows it.
        if (hours >= 24) {
            getApplication().setPickUpHour(hours - 24);

        } else

            getApplication().setPickUpHour(hours);
        getApplication().setPickUpMinute(minute);
    }

    private boolean checkIfTimeIsEqualsAsap() {
        // The raw picker hour is used here, so a minimum time after midnight (hour 24 or more)
        // is matched a day later.
        int millisecondPickUpTime = (pickUpTimePicker.getCurrentHour() * 60 + pickUpTimePicker.getCurrentMinute()) * 60 * 1000;
        int minTime = getApplication().getRestaurantBean().getMinimumTime(getApplication().isWantDelivery(), getApplication().isWantTakeaway());

        return millisecondPickUpTime == minTime || millisecondPickUpTime + 24 * 60 * 60 * 1000 == minTime;
    }

    private void setAsapAndChooseButtonState(boolean timeEqualsAsap) {
        // The ASAP flag records whether the pick matches the minimum; the choose-time flag is set
        // to true on every successful select.
        IWaiterApplication.getInstance().setUserPressAssapButton(timeEqualsAsap);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(true);
    }

    private void setCurrentTimeToApplication() {
        // The raw picker hour is stored, so midnight is saved as 0, while onCreateView and
        // onResume also accept 24.
        getApplication().setPickUpMinute(pickUpTimePicker.getCurrentMinute());
        getApplication().setPickUpHour(pickUpTimePicker.getCurrentHour());
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(this.getClass().toString(), "PickUpTimeFragment onBackButtonPressed");
        // Back returns to fragment 5 without validating or saving the picker.
        getMainActivity().selectFragment(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored time is applied again on every resume, so a picker change that was never
        // selected is dropped.
        pickUpTimePicker.setCurrentHour(getApplication().getPickUpHour() == 24 ? 0 : getApplication().getPickUpHour());
        pickUpTimePicker.setCurrentMinute(getApplication().getPickUpMinute());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("PickUpTimeFragment onDestroyView called");
        // unbinder stays null when binding never happened.
        if (unbinder != null)
            unbinder.unbind();
    }
}
