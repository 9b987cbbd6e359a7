/*
 * Shows the screen for a postal code outside the delivery area. It inflates a fixed layout,
 * applies the medium font to most of its texts and to the button, and fills in example zip codes
 * taken from the application. Tapping the button switches the order to takeaway and moves to
 * fragment 5, while back goes to fragment 12. If the restaurant data is missing when the view is
 * built, it recreates the activity and returns no view.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

public class ZipCodeNoMatchFragment extends BaseFragment implements OnBackButtonPressedListener {
    public final static String TAG = "ZipCodeNoMatchFragment";

    public final static String SCREEN_NAME = "Can't locate you";
    private TextView snapTextView;
    private TextView weDontDeliverTextView;
    private TextView weRecommendTextView;
    private TextView collectionTextView;
    private TextView orToReviewTextView;
    private TextView didYouTypeItTextView;
    private TextView hereAreSomeExamplesTextView;
    private TextView zipCodeExamples;
    private Button gotItButton;

    /**
     * The arguments bundle stays empty, so every value the screen shows is read from the
     * application when the view is created.
     */
    public static ZipCodeNoMatchFragment newInstance() {
        ZipCodeNoMatchFragment fragment = new ZipCodeNoMatchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both conditions must hold: a detached fragment with no restaurant bean skips this branch
        // and goes on to inflate the layout.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(TAG + " RESTAURANT BEEN WAS NULL");
            // recreate does not end this method, so this return is what stops the layout from
            // being inflated.
            return null;
        }
        sendCrashliticLog(TAG + " onCreateView called");
        View layout = inflater.inflate(R.layout.fragment_zip_code_no_match, container, false);
        initializeUI(layout);
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        return layout;
    }

    /**
     * Order matters here: the views must be looked up before fonts, the listener and the example
     * text are applied to them.
     */
    private void initializeUI(View layout) {
        initializeViews(layout);
        setTypeFace();
        setOnClickListener();
        setExampleZipCodes();
    }

    private void initializeViews(View layout) {
        snapTextView = layout.findViewById(R.id.zip_code_no_match_snap);
        weDontDeliverTextView = layout.findViewById(R.id.zip_code_no_match_top_we_dont_deliver);
        weRecommendTextView = layout.findViewById(R.id.zip_code_no_match_top_we_recommend);
        collectionTextView = layout.findViewById(R.id.zip_code_no_match_collection);
        orToReviewTextView = layout.findViewById(R.id.zip_code_no_match_or_to_review);
        didYouTypeItTextView = layout.findViewById(R.id.zip_code_no_match_did_you_type);
        hereAreSomeExamplesTextView = layout.findViewById(R.id.zip_code_no_match_here_are_some);
        zipCodeExamples = layout.findViewById(R.id.zip_code_no_match_zip_code_examples);
        gotItButton = layout.findViewById(R.id.zip_code_no_match_got_it_btn);
    }

    private void setTypeFace() {
        // The medium typeface goes to the text views and the button, while zipCodeExamples keeps
        // the layout's font.
        snapTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        weDontDeliverTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        weRecommendTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        collectionTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        orToReviewTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        didYouTypeItTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        hereAreSomeExamplesTextView.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
        gotItButton.setTypeface(IWaiterFonts.getMediumTypeface(getMainActivity()));
    }

    private void setOnClickListener() {
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three application flags are set before navigating, so they are already in
                // place when fragment 5 is selected: delivery off, takeaway on, and the overview
                // screen requested.
                getApplication().setNeedShowOverviewScreen(true);
                getApplication().setWantDelivery(false);
                getApplication().setWantTakeaway(true);
                getMainActivity().selectFragment(5);
            }
        });
    }

    private void setExampleZipCodes() {
        zipCodeExamples.setText(Util.getExamplesZipCodes(getApplication()));
    }

    @Override
    public void onBackButtonPressed() {
        // Back always switches to fragment 12, whatever screen came before.
        getMainActivity().selectFragment(12);
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        sendCrashliticLog(TAG + " onDestroyView called");
    }
}
