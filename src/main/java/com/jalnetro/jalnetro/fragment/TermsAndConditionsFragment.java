/*
 * Shows the terms and conditions screen, whose two rows open the privacy policy and the terms
 * links. Both links are chosen by the country code of the restaurant currently stored on the
 * application. Back returns to fragment 7, and the screen keeps the drawer enabled with the
 * settings item selected.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {
    private static final String TAG = "TermsAndConditionsFragment";
    public static final String SCREEN_NAME = "T&C";

    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * for Real crash alytics
         */
        sendCrashliticLog(TAG + " onCreateView called");
        View view = inflater.inflate(R.layout.terms_and_conditions_layout, container, false);
        LinearLayout privacyPolicyBtn = view.findViewById(R.id.terms_and_conditions_privacy_layout);
        LinearLayout termsBtn = view.findViewById(R.id.terms_and_conditions_terms_layout);
        // The country code is read when the row is clicked, not when the view is built, so it
        // follows the restaurant selected at that moment and needs one to be set.
        privacyPolicyBtn.setOnClickListener( v -> {
            String url = Util.getPrivacyPolicyLink(getContext(), IWaiterApplication.getInstance().getRestaurantBean().getCountry().getCode());
            openLink(url);
        });
        termsBtn.setOnClickListener(v -> {
            String url = Util.getTermsAndConditionsLink(getContext(), IWaiterApplication.getInstance().getRestaurantBean().getCountry().getCode());
            openLink(url);
        });

        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return view;
    }


    @Override
    public void onBackButtonPressed() {
        // Back always goes to fragment 7, with no attachment check.
        getMainActivity().selectFragment(7);
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.user_login_terms_and_conditions);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /**
         * for Real crash alytics
         */
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
