/*
 * Lets a signed-in user delete their profile by entering a password and pressing Continue, which
 * sends the text to the delete-account request. A second underlined link asks the server for a
 * temporary deletion password and, once that is accepted, shows a note naming the profile email.
 * On a successful deletion it logs analytics, shows a snackbar, wipes stored profile, Facebook
 * session and settings data, then selects screen 2. Views are bound with ButterKnife in
 * onCreateView and unbound in onDestroyView. Network calls run on the io scheduler, report on the
 * main thread and are kept in subscriptions.
 */
package com.jalnetro.jalnetro.fragment;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.RequestAccountDeletionPassResponseBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeleteProfileFragment extends BaseFragment implements OnBackButtonPressedListener {
    public static final String SCREEN_NAME = "Delete Profile";
    private static final String TAG = "Delete Profile";

    /**
     * Bound by ButterKnife in onCreateView; these fields are valid only between that binding and
     * the unbind in onDestroyView.
     */
    @BindView(R.id.delete_profile_til)
    TextInputLayout mDeleteProfileTil;
    @BindView(R.id.please_enter_tv)
    CustomTextView mPleaseEnterTv;
    @BindView(R.id.delete_password_et)
    EditText mDeletePasswordEt;
    @BindView(R.id.forgot_password_tv)
    CustomTextView mForgotPasswordTv;
    @BindView(R.id.delete_continue)
    CustomButton mDeleteContinueBtn;
    @BindView(R.id.logged_in_facebook_tv)
    CustomTextView mLoggedInFacebookTv;
    @BindView(R.id.delete_password_sent)
    CustomTextView mDeletePasswordSent;
    @BindView(R.id.delete_account_info_tv)
    CustomTextView mDeleteAccountInfoTv;

    /**
     * Holds the binding so onDestroyView can release the view references.
     */
    Unbinder unbinder;

    public static DeleteProfileFragment newInstance() {
        DeleteProfileFragment fragment = new DeleteProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog(TAG + " onCreateView called");
        subscriptions = new CompositeSubscription();
        View rootView = inflater.inflate(R.layout.fragment_delete_profile, container, false);
        // Binding must happen before initViews, which uses the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    private void initViews() {
        initLoggedInFacebook();
        initForgetPassword();
        initContinueButton();
        implementCustomizations();
    }

    private void implementCustomizations() {
        AppCustomizationBean customizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN tints the button's existing background drawable, so its shape stays and only the
        // colour changes.
        mDeleteContinueBtn.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(),
                customizationBean), PorterDuff.Mode.SRC_IN);
        mDeleteContinueBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), customizationBean));
    }

    private void initContinueButton() {
        mDeleteContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the field is empty; checkPasswordField shows the inline
                // error instead.
                if (checkPasswordField()) {
                    if (isAdded()) {
                        getMainActivity().showProgressBar();
                    }
                    closeKeyboard();
                    // The field's text is sent unchanged as the code for deleteAccount.
                    String code = mDeletePasswordEt.getText().toString();

                    subscriptions.add(NetworkService.getInstance(getContext()).deleteAccount(code)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<RequestAccountDeletionPassResponseBean>() {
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
                                public void onNext(RequestAccountDeletionPassResponseBean requestAccountDeletionPassResponseBean) {
                                    // The spinner is hidden before branching, so both success and
                                    // a server-side refusal end with it gone; a refusal passes the
                                    // server's error text to checkApiCallError.
                                    if (isAdded()) {
                                        getMainActivity().hideProgressBar();
                                    }
                                    if (requestAccountDeletionPassResponseBean.getResult()) {
                                        profileWasDeleted();
                                    } else {
                                        checkApiCallError(requestAccountDeletionPassResponseBean.getError());
                                    }
                                }
                            }));
                }
            }
        });
    }

    /**
     * Order matters: the message reads the profile email before deleteUserData wipes profile data,
     * and navigation comes last.
     */
    private void profileWasDeleted() {
        sendDeleteProfileEvent();
        mDeletePasswordSent.setVisibility(View.GONE);
        mDeletePasswordEt.setText("");
        final String message = getString(R.string.profile_was_deleted, ProfileUtils.getProfileEmail(getContext()));
        showSnackBarMessage(message, 5000);
        deleteUserData();
        goToLoginScreen();
    }

    private void sendDeleteProfileEvent() {
        AnalyticsHelper.getInstance(getContext()).logEvent("Delete profile", null);
        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Delete profile");
    }

    /**
     * Reached only from the back button; navigation is skipped when the fragment is detached.
     */
    private void goToMyProfileScreen() {
        if (isAdded()) {
            getMainActivity().selectFragment(9);
        }
    }

    private void goToLoginScreen() {
        if (isAdded()) {
            getMainActivity().selectFragment(2);
        }
    }

    /**
     * Only emptiness is checked; any non-empty text passes and any earlier inline error is
     * cleared.
     */
    private boolean checkPasswordField() {
        if (TextUtils.isEmpty(mDeletePasswordEt.getText())) {
            mDeleteProfileTil.setError(getString(R.string.please_enter_password_error));
            mDeletePasswordEt.requestFocus();
            return false;
        } else {
            mDeleteProfileTil.setError(null);
            return true;
        }
    }

    private void initForgetPassword() {
        // OR-ing the flag adds the underline while keeping the view's existing paint flags.
        mForgotPasswordTv.setPaintFlags(mForgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mForgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    AnalyticsHelper.getInstance(getContext()).logEvent("Recover password", null);
                    MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password");
                    // Screen 21 is password recovery; navigation only happens while the fragment
                    // is attached. The flag sends recovery's back button here, not to login.
                    getApplication().setDeleteProfileSelected(true);
                    getMainActivity().selectFragment(21);
                }
            }
        });
    }

    private void initLoggedInFacebook() {
        mLoggedInFacebookTv.setPaintFlags(mLoggedInFacebookTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mLoggedInFacebookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeletionPassword();
            }
        });
    }

    /**
     * Asks the server to send a temporary password. On success the info line appears with the
     * profile email; on refusal the server's error goes to checkApiCallError, and transport errors
     * are reported the same way.
     */
    private void requestDeletionPassword() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        closeKeyboard();

        subscriptions.add(NetworkService.getInstance(getContext()).requestDeletionPassword()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestAccountDeletionPassResponseBean>() {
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
                    public void onNext(RequestAccountDeletionPassResponseBean requestAccountDeletionPassResponseBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        if (requestAccountDeletionPassResponseBean.getResult()) {
                            initInfoMessage();
                        } else {
                            checkApiCallError(requestAccountDeletionPassResponseBean.getError());
                        }
                    }
                }));
    }

    private void initInfoMessage() {
        final String infoMessage = getString(R.string.temporary_password_was_sent, ProfileUtils.getProfileEmail(getContext()));
        // Made visible only after a successful request; profileWasDeleted hides it again.
        mDeletePasswordSent.setVisibility(View.VISIBLE);
        mDeletePasswordSent.setText(infoMessage);
    }

    @Override
    public void onBackButtonPressed() {
        goToMyProfileScreen();
    }

    /**
     * Profile data is removed through ProfileUtils, the Facebook session is logged out, and then
     * the settings are reset and cleared. Application-held data is cleared only if the activity is
     * still available.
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
    }

    private void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null if onCreateView never bound the views, so the check avoids unbinding
        // a binding that does not exist.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
