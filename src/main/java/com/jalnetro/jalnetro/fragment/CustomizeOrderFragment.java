/*
 * Shows a single text field where the user writes a free-text note for the order, and keeps that
 * note in the application-wide additional info value. Sending stores the text there, clears the
 * field and asks the main activity to select fragment 5. Pressing back also selects fragment 5,
 * and clears the field when nothing has been stored. onResume copies any stored non-empty note
 * back into the field, so the note survives leaving and returning to this screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static final String TAG = "CustomizeOrderFragment";
    public static final String SCREEN_NAME = "Comments";

    private TextView mSendMessageBtn;
    private EditText mCustomMessageEt;


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.customize_order_fragment_layout, container, false);

        mSendMessageBtn = view.findViewById(R.id.customize_order_send_message_tv);
        mCustomMessageEt = view.findViewById(R.id.customize_order_custom_message);

        mSendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the field is cleared on the next line. For example, typing "No
                // onions" and sending leaves "No onions" in the application, and the next onResume
                // puts it back in the field.
                IWaiterApplication.getInstance().setAdditionalInfo(mCustomMessageEt.getText().toString());

                mCustomMessageEt.setText("");

                getMainActivity().selectFragment(5);
            }
        });

        setTypeFace();

        implementCustomizations();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);

        return view;
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();

        // Both colors come from the application's customization bean, so the send button follows
        // the configured top and text colors.
        mSendMessageBtn.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
        mSendMessageBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }


    @Override
    public void onPause() {
        // Hides the keyboard tied to the message field before the pause is passed on to the
        // superclass.
        Util.hideKeyboard(getActivity(), mCustomMessageEt);
        super.onPause();
    }

    private void setTypeFace() {
        IWaiterFonts fonts = IWaiterFonts.get(getActivity());
        Typeface tf = fonts.getRobotoRegular();

        mCustomMessageEt.setTypeface(tf);
    }

    /**
     * The arguments are an empty Bundle; this class reads nothing from them.
     */
    public static CustomizeOrderFragment newInstance() {

        CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();

        Bundle args = new Bundle();
        customizeOrderFragment.setArguments(args);

        return customizeOrderFragment;
    }

    @Override
    public void onBackButtonPressed() {
        // When nothing is stored, text that was typed but never sent is discarded; when a note is
        // stored, the field keeps its contents. Either way, navigation goes to the same fragment 5
        // as sending does.
        if (IWaiterApplication.getInstance().getAdditionalInfo() == null ||
                IWaiterApplication.getInstance().getAdditionalInfo().equals("")) {
            mCustomMessageEt.setText("");
        }

        getMainActivity().selectFragment(5);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty stored note leaves the field as it is, so text typed before the pause stays
        // visible.
        if (!IWaiterApplication.getInstance().getAdditionalInfo().isEmpty()) {
            mCustomMessageEt.setText(IWaiterApplication.getInstance().getAdditionalInfo());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
