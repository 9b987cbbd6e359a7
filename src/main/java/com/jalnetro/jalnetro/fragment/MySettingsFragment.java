/*
 * Builds a settings screen whose rows send feedback by email, open restaurant info, saved cards or
 * terms, open a marketing opt-out page, or start a logout. onCreateView inflates the layout, sets
 * fonts, attaches the click handlers and then shows either the logout row or the marketing row
 * depending on login state. Logout runs from a confirmation dialog to tryRunLogoutRequest, through
 * an optional server call, to deleteUserData. deleteUserData clears stored user data and sets both
 * rows' visibility again. The subscriptions container is created in onCreateView, so the view must
 * exist before a logout request can be started.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unused")
public class MySettingsFragment extends BaseFragment implements OnBackButtonPressedListener {
    /**
     * Sent to both analytics helpers each time the view is created.
     */
    public static final String SCREEN_NAME = "My Settings";
    public static final String FEEDBACK_EMAIL = "support@ordering.example";

    /**
     * One of these three links is picked by goToMarketingSite from the server base address.
     */
    private static final String LIVE_OPT_OUT_LINK = "https://admin.ordering.example/marketing/opt-out/";
    private static final String QA_OPT_OUT_LINK = "https://admin-qa.ordering.example/marketing/opt-out/";
    private static final String STAGING_OPT_OUT_LINK = "https://admin-staging.ordering.example/marketing/opt-out/";
    private static final String TAG = "MySettingsFragment";

    /**
     * Kept as fields, unlike the other rows, because their visibility is set again after logout.
     */
    private FrameLayout logoutLayout;
    private FrameLayout marketingLayout;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog("MySettingsFragment onCreateView called");

        // A fresh container is made on each view creation; tryRunLogoutRequest adds its request to
        // it.
        subscriptions = new CompositeSubscription();

        View rootView = inflater.inflate(R.layout.my_settings_fragment_layout, container, false);

        TextView myRestaurantInfoTextView = rootView.findViewById(R.id.my_settings_restaurant_info_tv);
        myRestaurantInfoTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        TextView creditCardTextView = rootView.findViewById(R.id.my_settings_credit_card_tv);
        creditCardTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        TextView logOutTextView = rootView.findViewById(R.id.my_settings_log_out_tv);
        logOutTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        final TextView feedBackTextView = rootView.findViewById(R.id.my_profile_send_feedback_tv);
        final TextView termsAndConditionsTextView = rootView.findViewById(R.id.my_profile_terms_and_conditions_tv);
        feedBackTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());
        termsAndConditionsTextView.setTypeface(IWaiterFonts.get(getActivity()).getRobotoMedium());

        FrameLayout sendUsFeedBackLayout = rootView.findViewById(R.id.my_settings_send_us_feedback);
        FrameLayout termsAndConditionsLayout = rootView.findViewById(R.id.my_settings_terms_and_conditions);
        FrameLayout restaurantInfoLayout = rootView.findViewById(R.id.my_settings_restaurant_info);
        FrameLayout creditCardsLayout = rootView.findViewById(R.id.my_settings_my_credit_cards);
        FrameLayout logoutRow = rootView.findViewById(R.id.my_settings_log_out);
        this.logoutLayout = rootView.findViewById(R.id.my_settings_logout_layout);
        marketingLayout = rootView.findViewById(R.id.my_settings_marketing);

        sendUsFeedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type makes the chooser offer email apps; EXTRA_EMAIL takes an
                // array of recipient addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_feedback_text) + " ");
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_email_chooser_title)));
                } catch (ActivityNotFoundException e) {
                    // When no app can take the intent, a short toast replaces the crash that
                    // startActivity would otherwise cause.
                    Toast.makeText(getActivity(), getString(R.string.settings_no_email_clients),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        restaurantInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is handed to MainActivity by fragment index, as are the card, terms
                // and back actions below.
                getMainActivity().selectFragment(16);
            }
        });

        creditCardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().selectFragment(8);
            }
        });

        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        termsAndConditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().selectFragment(14);
            }
        });

        marketingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarketingSite();
            }
        });

        // Both rows read the same login check, so exactly one of them is visible: logout when
        // logged in, marketing when logged out.
        setLogoutLayoutVisibility();
        setupMarketingVisibility();

        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);

        return rootView;
    }

    private void goToMarketingSite() {

        // Live is the default. QA is tested before staging, so a base address containing both
        // "qa.ordering" and "staging" gets the QA link.
        String envUrl = LIVE_OPT_OUT_LINK;

        if(NetworkService.SERVER_START_POINT.contains("qa.ordering")){
            envUrl = QA_OPT_OUT_LINK;
        } else if(NetworkService.SERVER_START_POINT.contains("staging")){
            envUrl = STAGING_OPT_OUT_LINK;
        }

        openLink(envUrl);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.navigation_drawer_settings);
    }

    @Override
    protected long getSelectedItem() {
        return MainActivity.DRAWER_ITEM_SETTINGS;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * The argument bundle is set but left empty, since the screen needs no input.
     */
    public static MySettingsFragment newInstance() {
        MySettingsFragment fragment = new MySettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void logOut() {
        // The popup is reported as its own screen before the dialog appears.
        AnalyticsHelper.getInstance(getActivity()).sendScreenName("Logout Popup");
        // Only the Yes button has a listener, which starts the logout; the No button gets null.
        Util.showDialog(getString(R.string.settings_logout), getString(R.string.settings_logout_msg), getMainActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryRunLogoutRequest();
                    }
                }, getString(R.string.dialog_btn_yes_cap), null, getString(R.string.dialog_btn_no_cap));
    }

    private void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Clears profile data and the Facebook session, resets the FCM sent flag, and then clears
     * settings. The rows are shown again at the end so the screen switches to its logged-out
     * state.
     */
    private void deleteUserData() {
        Settings settings = new Settings(getMainActivity());

        ProfileUtils.deleteUserData(getActivity());
        logoutFromFacebook();
        settings.setFCMRegistrationIDSended(false);
        settings.clear();
        if (getMainActivity() != null) {
            getMainActivity().clearAllDataFromApplication();
        }
        setLogoutLayoutVisibility();
        setupMarketingVisibility();
    }

    /**
     * With a stored FCM token, the server is told to drop it first and local data is cleared when
     * the request ends, answered or failed. Without a token, local data is cleared at once.
     */
    private void tryRunLogoutRequest() {
        Settings settings = new Settings(getMainActivity());
        // A null or empty stored token skips the server call and clears local data at once.
        if (!TextUtils.isEmpty(settings.getFCMRegistrationID())) {
            UserBean userBean = new UserBean();
            // The stored token goes into the logout field of an otherwise new UserBean.
            userBean.setLogoutDeviceToken(settings.getFCMRegistrationID());
            // The request runs on the IO scheduler and delivers on the main thread, because its
            // handlers change view visibility.
            subscriptions.add(NetworkService.getInstance(getContext()).updateUserInfo(userBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UpdateUserInfoResponse>() {
                        // Left empty because onNext or onError already clears the local data.
                        @Override
                        public void onCompleted() {

                        }

                        // As for an answer, local data is cleared when the request fails.
                        @Override
                        public void onError(Throwable e) {
                            deleteUserData();
                        }

                        @Override
                        public void onNext(UpdateUserInfoResponse updateUserInfoResponse) {
                            // A response of either kind, OK or not, leads to clearing local data.
                            onUserInfoUpdated(updateUserInfoResponse);
                        }
                    }));
        } else {
            deleteUserData();
        }
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.d(TAG, "onBackButtonPressed() called");
        // Back always goes to the same fragment index instead of the default back behavior.
        getMainActivity().selectFragment(1);
    }

    private void onUserInfoUpdated(@NotNull UpdateUserInfoResponse response) {
        // Local data is cleared no matter what result the server reports; the flag only decides
        // between a debug and a warning log.
        deleteUserData();
        if (response.isResultIsOK()) {
            IWLogs.d(TAG, "Logout request SUCCESS");
        } else {
            IWLogs.w(TAG, "Logout request FAILED");
        }
    }

    private void setLogoutLayoutVisibility() {
        // isNeedLogin returning true means no user is logged in, so the logout row is hidden.
        boolean isLoggedIn = !Util.isNeedLogin(getActivity());
        logoutLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    private void setupMarketingVisibility() {
        boolean needsLogin = Util.isNeedLogin(getActivity());
        // The opposite of the logout row: the marketing row is shown only when login is needed.
        marketingLayout.setVisibility(needsLogin ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a crash-report log line after the base teardown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("MySettingsFragment onDestroyView called");
    }
}
