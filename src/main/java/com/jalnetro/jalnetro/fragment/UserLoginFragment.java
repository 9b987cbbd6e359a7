/*
 * Drives the login screen through an e-mail lookup on each button press. onLoginButtonPressed
 * validates the fields and asks the server whether the e-mail is registered, then onEmailChecked
 * logs in, switches mode or opens the terms sheet. Every request that answers with a user goes
 * through sendUserRequest. It either finishes in onUserLoggedIn or, for a Facebook sign-in with no
 * account, parks the token in mExternalToken until onTermsAccepted creates the account.
 * isCreateAccountMode is shared by validation, the password watcher, login success and analytics,
 * and only setCreateAccountMode assigns it. Requests are added to the CompositeSubscription made
 * in onCreateView, which must run before initViews.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Login screen (index 2). The e-mail decides the way: a registered e-mail logs in with its
 * password, a new one switches to account creation (name, password rules, terms and opt-in).
 * Facebook sign-in and "continue as guest" are offered too. On success the screen MainActivity
 * stored as next is opened; back returns to the stored previous one.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener {
    /**
     * Sent as the screen name to both analytics helpers in onCreateView.
     */
    public static final String SCREEN_NAME = "Login";
    private static final String TAG = "UserLoginFragment";
    /**
     * Provider name sent with the Facebook token by both externalLogin and externalCreateUser.
     */
    private static final String FACEBOOK_PROVIDER = "Facebook";

    @BindView(R.id.authButton)
    LoginButton mAuthButton;
    @BindView(R.id.facebookLayout)
    LinearLayout mFacebookLayout;
    @BindView(R.id.surface_view_select_dishes_fragment)
    View mFacebookSeparator;
    @BindView(R.id.oldFashionedWayLabel)
    CustomTextView mOldFashionedWayLabel;
    @BindView(R.id.user_login_fragment_name_et)
    EditText mNameEt;
    @BindView(R.id.user_login_fragment_email_et)
    EditText mEmailEt;
    @BindView(R.id.user_login_fragment_password_et)
    EditText mPasswordEt;
    @BindView(R.id.user_login_button)
    CustomButton mUserLoginBtn;
    @BindView(R.id.user_login_fragment_create_acc_tv)
    CustomTextView mIHaveAccBtn;
    @BindView(R.id.user_login_fragment_by_creating_account)
    CustomTextView byCreatingAccountTextView;
    @BindView(R.id.old_fashioned_way_space)
    LinearLayout mOldWaySpace;
    @BindView(R.id.scrollViewLogin)
    ScrollView loginPageSv;
    @BindView(R.id.user_login_fragment_guest_user_tv)
    CustomTextView mGuestUserTv;
    @BindView(R.id.forgot_password_tv)
    CustomTextView forgotPasswordTv;
    @BindView(R.id.custom_password_checking_view)
    CustomPasswordCheckingView customPasswordCheckingView;
    @BindView(R.id.terms_policy_bottom_view)
    LinearLayout mTermPolicyBotomView;
    @BindView(R.id.view_opac_backround)
    View mViewOpacBackground;
    @BindView(R.id.terms_policy_tv)
    CustomTextView mTermsPolicyTv;
    @BindView(R.id.accept_rl)
    RelativeLayout mAcceptRl;
    @BindView(R.id.would_like_be_notified_tv)
    CustomTextView mWouldLikeBeNotifiedTv;
    @BindView(R.id.optIn_cbx)
    CheckBox mOptInCbx;
    @BindView(R.id.password_til)
    TextInputLayout mPasswordTil;

    /**
     * Kept so onDestroyView can unbind; ButterKnife clears the bound view fields on unbind.
     */
    Unbinder unbinder;
    /**
     * True while the screen asks for a new account (name field, password rules, terms).
     */
    private boolean isCreateAccountMode;
    /**
     * Facebook token of a sign-in that found no account; set while the terms wait to be accepted,
     * after which the account is created with it.
     */
    private String mExternalToken;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        IWLogs.d(TAG, "onCreateView() called");
        sendCrashliticLog(TAG + " onCreateView called");
        // Created before initViews because the listeners set up there add requests to it; each new
        // view gets a fresh one.
        subscriptions = new CompositeSubscription();
        View view = inflater.inflate(R.layout.fragment_user_login, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Cleared so a Facebook token from an earlier view of this fragment cannot reach account
        // creation.
        mExternalToken = null;
        initViews();
        return view;
    }

    private void initViews() {
        // OR-ing UNDERLINE_TEXT_FLAG keeps whatever paint flags are already set and only adds the
        // underline, so these three texts look like links.
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mIHaveAccBtn.setPaintFlags(mIHaveAccBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTermsPolicyTv.setPaintFlags(mTermsPolicyTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Guests may only skip the login on the way to an order.
        mGuestUserTv.setVisibility(getApplication().getPreviousFragmentId() == 5 ? View.VISIBLE : View.GONE);
        // Starts in login mode with the terms sheet hidden; setCreateAccountMode also hides the
        // password rules and clears any password error.
        setCreateAccountMode(false);
        hideTermsView();

        mUserLoginBtn.setOnClickListener(v -> onLoginButtonPressed());
        // Switches mode locally without a network call; the server answer in onEmailChecked may
        // switch it again.
        mIHaveAccBtn.setOnClickListener(v -> setCreateAccountMode(!isCreateAccountMode));
        forgotPasswordTv.setOnClickListener(v -> {
            // The typed e-mail is stored on MainActivity untrimmed before switching to screen 21,
            // so that screen can read it.
            getMainActivity().setUserEmailTemp(mEmailEt.getText().toString());
            getMainActivity().selectFragment(21);
        });
        mGuestUserTv.setOnClickListener(v -> {
            getApplication().setGuestWantsMakeOrder(true);
            // 12 takes the guest's contact details; it is the one checkout step open to guests.
            getMainActivity().selectFragment(12);
        });
        // Tapping the dim background closes the sheet without accepting the terms.
        mViewOpacBackground.setOnClickListener(v -> hideTermsView());
        mTermsPolicyTv.setOnClickListener(v -> openTermsLink());
        mAcceptRl.setOnClickListener(v -> onTermsAccepted());
        // The label toggles the box too; its state is sent as optIn by the e-mail login,
        // createUser and externalCreateUser requests.
        mWouldLikeBeNotifiedTv.setOnClickListener(v -> mOptInCbx.toggle());
        initPasswordCheckingLogic();
        initFacebookLogin();
        implementCustomizations();
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN paints the customization color over the button background only where the
        // background is drawn, so its shape is kept.
        mUserLoginBtn.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean), PorterDuff.Mode.SRC_IN);
        mUserLoginBtn.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }

    private void setCreateAccountMode(boolean createAccount) {
        isCreateAccountMode = createAccount;
        mNameEt.setVisibility(createAccount ? View.VISIBLE : View.GONE);
        byCreatingAccountTextView.setVisibility(createAccount ? View.VISIBLE : View.GONE);
        forgotPasswordTv.setVisibility(createAccount ? View.GONE : View.VISIBLE);
        // Hidden on every switch; the password focus listener and checkFields are what show the
        // rules again.
        customPasswordCheckingView.setVisibility(View.GONE);
        mUserLoginBtn.setText(createAccount ? R.string.user_login_create_account : R.string.user_login_log_in);
        mIHaveAccBtn.setText(createAccount ? R.string.user_login_i_have_account : R.string.user_login_new_account);
        // Drops a password error left over from the other mode.
        mPasswordTil.setError(null);
    }

    private void initPasswordCheckingLogic() {
        // The rules show only while a new password is typed for a new account.
        mPasswordEt.setOnFocusChangeListener((v, hasFocus) -> {
            // The focus listener can fire while the fragment is not attached; the update is
            // skipped then.
            if (isAdded()) {
                customPasswordCheckingView.setVisibility(hasFocus && isCreateAccountMode ? View.VISIBLE : View.GONE);
            }
        });
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The null check covers the field cleared by unbind; the live check passes false,
                // while checkFields passes true on submit.
                if (customPasswordCheckingView != null && isCreateAccountMode) {
                    customPasswordCheckingView.checkPassword(editable.toString(), false);
                }
            }
        });
    }

    private void initFacebookLogin() {
        // Asks for the email and public_profile read permissions on the token that onSuccess hands
        // to externalLogin.
        mAuthButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Starts the Facebook flow from this fragment, so its result comes back through this
        // fragment's onActivityResult.
        mAuthButton.setFragment(this);
        mAuthButton.registerCallback(getMainActivity().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                externalLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled sign-in is only logged; the user sees no message.
                IWLogs.d(TAG, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                showSnackBarMessage(getString(R.string.user_login_facebook_failed), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * The Facebook button starts its activity from this fragment; MainActivity has no
     * onActivityResult, so the result is handed to its CallbackManager here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getMainActivity().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    private void onLoginButtonPressed() {
        // Only the existence of the e-mail is asked here; the real login or sign-up is a second
        // request chosen in onEmailChecked.
        closeKeyboard();
        if (!checkFields()) {
            return;
        }
        // Hidden again in both onError and onNext; sendUserRequest shows it anew for the follow-up
        // request.
        showProgress(true);
        final String email = mEmailEt.getText().toString().trim();
        subscriptions.add(NetworkService.getInstance(getContext())
                .isEmailExist(getString(R.string.family_id), email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AlreadyRegisteredBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        // The throwable's message, which can be null, is what checkApiCallError
                        // gets.
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(AlreadyRegisteredBean alreadyRegisteredBean) {
                        showProgress(false);
                        onEmailChecked(alreadyRegisteredBean.getAlreadyRegistered());
                    }
                }));
    }

    /**
     * Four cases from the server answer and the current mode. A registered e-mail in login mode
     * logs in; in create mode it returns to login mode with a message. An unknown e-mail in login
     * mode switches to create mode and focuses the name. In create mode it opens the terms sheet,
     * and createUser runs only after acceptance. Example: a new e-mail needs two presses, the
     * first switching modes and the second, with a name and a valid password, opening the terms.
     */
    private void onEmailChecked(boolean alreadyRegistered) {
        if (alreadyRegistered && !isCreateAccountMode) {
            loginUser();
        } else if (alreadyRegistered) {
            setCreateAccountMode(false);
            showSnackBarMessage(getString(R.string.user_login_email_already_registered), Snackbar.LENGTH_LONG);
        } else if (!isCreateAccountMode) {
            setCreateAccountMode(true);
            mNameEt.requestFocus();
            showSnackBarMessage(getString(R.string.user_login_email_not_registered), Snackbar.LENGTH_LONG);
        } else {
            showTermsView();
        }
    }

    /**
     * Checks the e-mail, the password and, for a new account, the name and the password rules;
     * the first field that fails gets the focus and its message.
     */
    private boolean checkFields() {
        // Cleared first so an error from an earlier press does not stay once the password passes.
        mPasswordTil.setError(null);
        // The name is trimmed, so a name of only spaces counts as empty.
        if (isCreateAccountMode && TextUtils.isEmpty(mNameEt.getText().toString().trim())) {
            mNameEt.setError(getString(R.string.user_login_enter_name));
            mNameEt.requestFocus();
            return false;
        }
        if (!Util.isValidEmail(mEmailEt.getText().toString().trim())) {
            mEmailEt.setError(getString(R.string.delivery_address_missing_email));
            mEmailEt.requestFocus();
            return false;
        }
        // The password is not trimmed here, so text of only spaces is not empty; in login mode any
        // non-empty text goes to the server.
        if (TextUtils.isEmpty(mPasswordEt.getText())) {
            mPasswordTil.setError(getString(R.string.please_enter_password_error));
            mPasswordEt.requestFocus();
            return false;
        }
        if (isCreateAccountMode) {
            // true here, unlike the false of the live watcher; when the password is not ready the
            // rules view is shown so the user sees what fails.
            customPasswordCheckingView.checkPassword(mPasswordEt.getText().toString(), true);
            if (!customPasswordCheckingView.isPasswordReadyForUse()) {
                customPasswordCheckingView.setVisibility(View.VISIBLE);
                mPasswordEt.requestFocus();
                return false;
            }
        }
        return true;
    }

    private LoginV2RequestBean createLoginRequest() {
        LoginV2RequestBean request = new LoginV2RequestBean(mEmailEt.getText().toString().trim(),
                mPasswordEt.getText().toString(), Long.parseLong(getString(R.string.family_id)));
        request.setOptIn(mOptInCbx.isChecked());
        // The name is set in login mode too, where the hidden name field's text, if any, is still
        // sent.
        request.setName(mNameEt.getText().toString().trim());
        return request;
    }

    private void loginUser() {
        // No external token: a refused e-mail login ends in an error message rather than the terms
        // sheet.
        sendUserRequest(NetworkService.getInstance(getContext()).loginV2(createLoginRequest()), null);
    }

    private void createUser() {
        sendUserRequest(NetworkService.getInstance(getContext()).createUser(createLoginRequest()), null);
    }

    private void externalLogin(String token) {
        ExternalLoginRequestBean request = new ExternalLoginRequestBean(token, FACEBOOK_PROVIDER,
                Long.parseLong(getString(R.string.family_id)));
        // The token goes both in the request and as externalToken, so a refused answer can keep it
        // for the terms flow.
        sendUserRequest(NetworkService.getInstance(getContext()).externalLogin(request), token);
    }

    private void externalCreateUser(String token) {
        ExternalLoginRequestBean request = new ExternalLoginRequestBean(token, FACEBOOK_PROVIDER,
                Long.parseLong(getString(R.string.family_id)));
        request.setOptIn(mOptInCbx.isChecked());
        // null here, so a refused account creation reports its error instead of reopening the
        // terms sheet.
        sendUserRequest(NetworkService.getInstance(getContext()).externalCreateUser(request), null);
    }

    /**
     * Runs a request that answers with the user. A refused Facebook sign-in (externalToken set)
     * means there is no account yet, so the terms are shown before one is created.
     */
    private void sendUserRequest(Observable<UserInfoBean> request, final String externalToken) {
        showProgress(true);
        subscriptions.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        showProgress(false);
                        // Success needs both a true result and a token that
                        // Util.isEmptyProfileString does not reject; a true result without a token
                        // falls through to the other branches.
                        if (userInfoBean.getResult() && !Util.isEmptyProfileString(userInfoBean.getToken())) {
                            onUserLoggedIn(userInfoBean);
                        } else if (externalToken != null) {
                            mExternalToken = externalToken;
                            showTermsView();
                        } else {
                            // Falls back to the wrong-credentials text when the server sends no
                            // error message.
                            checkApiCallError(Util.isEmptyProfileString(userInfoBean.getError())
                                    ? getString(R.string.user_login_wrong_credentials) : userInfoBean.getError());
                        }
                    }
                }));
    }

    private void onUserLoggedIn(UserInfoBean userInfoBean) {
        // isCreateAccountMode still holds the mode in which the request started, so it picks both
        // this flag and the event name; a Facebook account created from login mode is logged as
        // Login.
        ProfileUtils.saveUserByUserLogin2Response(getContext(), userInfoBean, !isCreateAccountMode, true);
        AnalyticsHelper.getInstance(getContext()).logEvent(isCreateAccountMode ? "Create account" : "Login", null);
        mExternalToken = null;
        // The password is cleared so it does not remain in the field after login.
        mPasswordEt.setText("");
        hideTermsView();
        // The answer can arrive after the fragment is detached; then no screen switch is made.
        if (isAdded()) {
            getMainActivity().selectFragment(getApplication().getNextFragmentId());
        }
    }

    private void showTermsView() {
        mViewOpacBackground.setVisibility(View.VISIBLE);
        mTermPolicyBotomView.setVisibility(View.VISIBLE);
    }

    private void hideTermsView() {
        mViewOpacBackground.setVisibility(View.GONE);
        mTermPolicyBotomView.setVisibility(View.GONE);
    }

    private void onTermsAccepted() {
        hideTermsView();
        // A pending Facebook token wins: the account is created from it, otherwise from the e-mail
        // form.
        if (mExternalToken != null) {
            externalCreateUser(mExternalToken);
        } else {
            createUser();
        }
    }

    private void openTermsLink() {
        // Both the restaurant and its country must be known; otherwise the tap does nothing.
        if (getApplication().getRestaurantBean() != null && getApplication().getRestaurantBean().getCountry() != null) {
            openLink(Util.getTermsAndConditionsLink(getContext(), getApplication().getRestaurantBean().getCountry().getCode()));
        }
    }

    private void showProgress(boolean show) {
        // While detached nothing is shown or hidden, so a late response does not touch the
        // activity.
        if (isAdded()) {
            if (show) {
                getMainActivity().showProgressBar();
            } else {
                getMainActivity().hideProgressBar();
            }
        }
    }

    @Override
    public void onBackButtonPressed() {
        // A first back closes an open terms sheet and drops the pending Facebook token, so a later
        // e-mail sign-up does not use it; only the next back leaves the screen.
        if (mTermPolicyBotomView.getVisibility() == View.VISIBLE) {
            mExternalToken = null;
            hideTermsView();
        } else {
            getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when onCreateView never bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
