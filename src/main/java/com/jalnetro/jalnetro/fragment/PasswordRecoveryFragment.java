/*
 * Runs a two-step password recovery screen. In the first step the user submits an email, which a
 * reset request sends to the server; on success the view switches to a second step that asks for
 * the emailed temporary code and a new password typed twice. The isUserInputEmail flag records
 * which step is showing and decides what the continue button and the back button do. The second
 * step runs local checks (code present, passwords equal, password accepted by the checking view)
 * before a verify call. A returned token is saved, then the user profile is fetched and saved, and
 * the screen moves on, with each network call added to one CompositeSubscription and observed on
 * the main thread.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the back-button listener so that a back press during step two returns to step one
 * instead of leaving the screen.
 */
public class PasswordRecoveryFragment extends BaseFragment implements OnBackButtonPressedListener {

    private static final String TAG = "Password Recovery";
    public static final String SCREEN_NAME = "Recover password";

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView unbinds it, which sets
     * every bound view field below to null.
     */
    Unbinder unbinder;
    @BindView(R.id.recovery_email_et)
    EditText mRecoveryEmailEt;
    @BindView(R.id.temporary_code_et)
    EditText mTemporaryCodeEt;
    @BindView(R.id.password_et)
    EditText mPasswordEt;
    @BindView(R.id.confirm_password_et)
    EditText mConfirmPasswordEt;
    @BindView(R.id.recovery_fields_ll)
    LinearLayout mRecoveryFieldsLl;
    @BindView(R.id.recovery_continue_recover)
    CustomButton mRecoveryContinueRecover;
    @BindView(R.id.send_new_recovery_code)
    CustomTextView mSendNewRecoveryCode;
    @BindView(R.id.recovery_code_sent)
    CustomTextView mRecoveryCodeSent;
    @BindView(R.id.recovery_email_ti)
    TextInputLayout mRecoveryEmailTi;
    @BindView(R.id.please_enter_tv)
    CustomTextView mPleaseEnterTv;
    @BindView(R.id.custom_password_checking_view)
    CustomPasswordCheckingView customPasswordCheckingView;
    /**
     * False while the email step is shown and true after a reset request succeeds; it is set only
     * in onCreateView and the two setup...Visibility methods.
     */
    private boolean isUserInputEmail;
    /**
     * Set only after the first step's email passes validation. It is reused for resending, for the
     * verify request and for the code-sent message, and it survives the email field being cleared.
     */
    private String userEmail;
    //ERROR CODES
    private static final int NO_TOKEN = 1001;
    private static final int PASSWORD_DOESNOT_MATCH = 1000;
    private static final int TOKEN_DOESNOT_MATCH = 1002;
    private static final int TOKEN_EXPIRED = 1003;
    private static final int TRIED_MORE_THEN_3_TIMES = 1004;

    /**
     * Attaches an empty arguments bundle; nothing in this fragment reads arguments.
     */
    public static PasswordRecoveryFragment newInstance() {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PasswordRecoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsHelper.getInstance(getActivity()).sendScreenName(SCREEN_NAME);
        //MixPanel
        MixpanelHelper.getInstance(getContext()).trackScreenNameFirebase(getMainActivity(), SCREEN_NAME);
        IWLogs.d(TAG, "onCreateView() called");
        checkRestaurantBean(TAG);
        sendCrashliticLog("Password Recovery onCreateView called");
        // A fresh CompositeSubscription is created for each view; every API call below adds its
        // subscription to it, so it must exist before any click handler can fire.
        subscriptions = new CompositeSubscription();
        // Each newly created view starts on the email step, even when the same fragment instance
        // is shown again.
        isUserInputEmail = false;
        View view = inflater.inflate(R.layout.fragment_password_recovery, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With state saving off, restored instance state cannot overwrite the text that
        // setupUserEmail writes into the field.
        mRecoveryEmailEt.setSaveEnabled(false);
        // initFields touches the bound views, so it must run after ButterKnife.bind.
        initFields();
        implementCustomizations();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes error markers from all four fields each time the screen returns to the
        // foreground.
        clearError();
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        // SRC_IN keeps the background drawable's shape but replaces its color with the
        // customization color.
        mRecoveryContinueRecover.getBackground().setColorFilter(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean), PorterDuff.Mode.SRC_IN);
        mRecoveryContinueRecover.setTextColor(AppCustomizationUtils.getTextColor(getContext(), appCustomizationBean));
    }


    private void clearError() {
        mRecoveryEmailEt.setError(null);
        mTemporaryCodeEt.setError(null);
        mPasswordEt.setError(null);
        mConfirmPasswordEt.setError(null);
    }

    private void initFields() {
        final Typeface fontLight = IWaiterFonts.get(getContext()).getRobotoRegular();
        mRecoveryEmailEt.setTypeface(fontLight);
        mTemporaryCodeEt.setTypeface(fontLight);
        mPasswordEt.setTypeface(fontLight);
        mConfirmPasswordEt.setTypeface(fontLight);
        // ORs in the underline flag so the other existing paint flags are kept.
        mSendNewRecoveryCode.setPaintFlags(mSendNewRecoveryCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setupUserEmail();
        mRecoveryContinueRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In step one the tap validates and sends the email. In step two the checks run in
                // order (code, then match, then password rules), and && stops at the first false,
                // so each tap flags only one problem.
                if (!isUserInputEmail) {
                    if (Util.isValidEmail(mRecoveryEmailEt.getText())) {
                        // Only a valid address is stored, so userEmail always holds the last
                        // accepted email.
                        userEmail = mRecoveryEmailEt.getText().toString();
                        sendRecoveryApiCall(userEmail);
                    } else {
                        showNonValidEmailError();
                    }
                } else {
                    closeKeyboard();
                    if (checkToken() && passwordsMatch() && checkPasswordLength()) {
                        sendVerifyPasswordResetCall();
                    }
                }
            }
        });
        mSendNewRecoveryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resending uses the stored userEmail rather than the field, because the field is
                // emptied once step two is shown.
                if (Util.isValidEmail(userEmail)) {
                    sendRecoveryApiCall(userEmail);
                } else {
                    showNonValidEmailError();
                }
            }
        });
        initPasswordCheckingLogic();
    }

    /**
     * Copies a temporary email held by the main activity into the field, then resets it to an
     * empty string so it is used only once; nothing happens when no activity is attached.
     */
    private void setupUserEmail() {
        if (getMainActivity() != null) {
            mRecoveryEmailEt.setText(getMainActivity().getUserEmailTemp());
            getMainActivity().setUserEmailTemp("");
        }
    }

    private void initPasswordCheckingLogic() {
        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The visibility update is skipped while the fragment is not attached.
                if (isAdded()) {
                    // The checklist shows only while the password field has focus during step two;
                    // every other case hides it.
                    if (hasFocus && isUserInputEmail) {
                        customPasswordCheckingView.setVisibility(View.VISIBLE);
                    } else {
                        customPasswordCheckingView.setVisibility(View.GONE);
                    }
                }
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
                // Clears any earlier tint first, so a red mark from checkPasswordLength or an
                // older green mark disappears on the next edit.
                mPasswordEt.getBackground().clearColorFilter();
                if (customPasswordCheckingView != null) {
                    // While typing, the check passes false as its second argument, whereas
                    // checkPasswordLength passes true. The green tint is applied only when the
                    // checking view reports the password ready.
                    customPasswordCheckingView.checkPassword(editable.toString(), false);
                    if (customPasswordCheckingView.isPasswordReadyForUse()) {
                        mPasswordEt.getBackground().setColorFilter(ContextCompat.getColor(getMainActivity(), R.color.iwaiter_green), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });
    }

    /**
     * An empty code returns false and moves focus to the code field. A code made only of spaces
     * passes here, but sendVerifyPasswordResetCall strips it down to an empty string.
     */
    private boolean checkToken() {
        if (mTemporaryCodeEt.getText().toString().isEmpty()) {
            noTokenLogic();
            return false;
        }
        return true;

    }

    private void sendVerifyPasswordResetCall() {
        // The progress bar is shown only while attached; the request itself is sent in either
        // case.
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        String newPassword = mPasswordEt.getText().toString();
        String newPasswordVerify = mConfirmPasswordEt.getText().toString();
        String temporaryToken = mTemporaryCodeEt.getText().toString();
        // For example, a code typed as "AB 12 34" is sent as "AB1234".
        temporaryToken = temporaryToken.replaceAll("\\s+", "");//replaced all whitespaces to nothing
        // The two zero arguments and the family id resource are passed in the same positions as in
        // the reset request built by sendRecoveryApiCall.
        VerifyPasswordResetRequestBean verifyPasswordResetRequestBean = new VerifyPasswordResetRequestBean(userEmail,
                0, 0, getString(R.string.family_id), temporaryToken,
                newPassword, newPasswordVerify);
        // Network work runs on the io scheduler and the observer runs on the main thread, so the
        // callbacks may update views directly.
        subscriptions.add(NetworkService.getInstance(getContext())
                .verifyPasswordReset(verifyPasswordResetRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VerifyPasswordResetResponseBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // The progress bar is hidden only while attached, but the error message is
                        // always handed to checkApiCallError.
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(VerifyPasswordResetResponseBean verifyPasswordResetResponseBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        String userToken = verifyPasswordResetResponseBean.getToken();
                        // An empty token means the reset was refused, and its error code picks the
                        // reaction. A non-empty token is saved first, then the user info is
                        // requested.
                        if (Util.isEmptyProfileString(userToken)) {
                            showErrorToUser(verifyPasswordResetResponseBean.getErrorCode());
                        } else {
                            AnalyticsHelper.getInstance(getContext()).logEvent("Recover password successful", null);
                            MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Recover password successful");
                            ProfileUtils.saveProfileToken(getContext(), userToken);
                            gettingUserInfoRequest();
                        }
                    }
                }));
    }

    /**
     * A code that matches no case falls through the switch without any visible reaction.
     */
    private void showErrorToUser(int errorCode) {
        switch (errorCode) {
            case TRIED_MORE_THEN_3_TIMES:
                showHavingTroubleDialog();
                break;
            case TOKEN_EXPIRED:
                showTokenExpiredDialog();
                break;
            case TOKEN_DOESNOT_MATCH:
                showWrongCodeLogic();
                break;
            case PASSWORD_DOESNOT_MATCH:
                passNoMatchLogic();
                break;
            case NO_TOKEN:
                noTokenLogic();
                break;
        }
    }

    private void showHavingTroubleDialog() {
        showWarningDialog(getString(R.string.having_trouble_with_code), getString(R.string.lets_send_new));
    }

    private void showTokenExpiredDialog() {
        showWarningDialog(getString(R.string.expired_recovery_code), getString(R.string.request_new_code));
    }

    /**
     * The dialog's send-new button clears the code field and requests a fresh code for the stored
     * email, or flags the email field if no valid email is stored.
     */
    private void showWarningDialog(String title, String message) {
        Util.showWarningDialog(title, message, getMainActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Util.isValidEmail(userEmail)) {
                    mTemporaryCodeEt.setText("");
                    sendRecoveryApiCall(userEmail);
                } else {
                    showNonValidEmailError();
                }
            }
        }, getString(R.string.send_new), null, getString(R.string.credit_card_remove_cancel), AppCustomizationUtils.getTopCustomizationColor(getContext(), getApplication().getAppCustomizationBean()));
    }

    /**
     * Second network call after a successful verify. Its result goes to onUserInfoDataReceived,
     * which hides the progress bar there instead of here.
     */
    private void gettingUserInfoRequest() {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        subscriptions.add(NetworkService.getInstance(getContext())
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoBean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        onUserInfoDataReceived(userInfoBean);
                    }
                }));
    }

    private void onUserInfoDataReceived(UserInfoBean userInfoBean) {
        if (isAdded()) {
            getMainActivity().hideProgressBar();
        }
        // The fetched user is saved before goNextScreen runs.
        ProfileUtils.saveUser(getActivity(), userInfoBean);
        goNextScreen();
    }

    private void goNextScreen() {
        // All four fields are emptied and the snackbar is shown even when detached; only the
        // navigation needs the fragment to be attached.
        clearInputData();
        showSnackBarMessage(getString(R.string.password_successfully_changed), 5000);
        if (isAdded()) {
            getMainActivity().selectFragment(getApplication().getNextFragmentId());
        }
    }

    private void clearInputData() {
        mRecoveryEmailEt.setText("");
        mPasswordEt.setText("");
        mTemporaryCodeEt.setText("");
        mConfirmPasswordEt.setText("");
    }

    /**
     * Unlike noTokenLogic, this puts an error message on the code field as well as focusing it.
     */
    private void showWrongCodeLogic() {
        mTemporaryCodeEt.setError(getString(R.string.wrong_temporary_code));
        mTemporaryCodeEt.requestFocus();
    }

    /**
     * Moves focus to the code field without setting error text.
     */
    private void noTokenLogic() {
        mTemporaryCodeEt.requestFocus();
    }

    /**
     * The check is done by the checking view with true as its second argument, not by comparing
     * lengths here. On failure it focuses the field and tints it red, and the text watcher removes
     * that tint on the next edit.
     */
    private boolean checkPasswordLength() {
        customPasswordCheckingView.checkPassword(mPasswordEt.getText().toString(), true);
        if (!customPasswordCheckingView.isPasswordReadyForUse()) {
            mPasswordEt.requestFocus();
            mPasswordEt.getBackground().setColorFilter(ContextCompat.getColor(getMainActivity(), R.color.iwaiter_closed_red), PorterDuff.Mode.SRC_IN);
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive comparison; two empty fields count as a match, which leaves them to
     * checkPasswordLength.
     */
    private boolean passwordsMatch() {
        if (mPasswordEt.getText().toString().equals(mConfirmPasswordEt.getText().toString())) {
            return true;
        }
        passNoMatchLogic();
        return false;
    }

    private void passNoMatchLogic() {
        showSnackBarMessage(getString(R.string.pass_not_match), 0);
        mConfirmPasswordEt.requestFocus();
    }

    private void showNonValidEmailError() {
        mRecoveryEmailEt.setError(getString(R.string.delivery_address_missing_email));
        mRecoveryEmailEt.requestFocus();
    }


    private void sendRecoveryApiCall(String email) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }
        // The keyboard is closed before the request, both on the first send and on every resend.
        closeKeyboard();
        RequestPasswordResetBean requestPasswordResetBean = new RequestPasswordResetBean(email, 0, 0, getString(R.string.family_id));
        subscriptions.add(NetworkService.getInstance(getContext())
                .requestPasswordReset(requestPasswordResetBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        checkApiCallError(e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        // Clears the email field but keeps userEmail, which the step-two message
                        // and later calls still need.
                        mRecoveryEmailEt.setText("");
                        setupSecondStepRecoveryVisibility();
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, and a second unbind would throw, so the null
        // check guards the single unbind here.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackButtonPressed() {
        // During step two, back returns to the email step; during step one it leaves the screen.
        if (isUserInputEmail) {
            setupFirstStepRecoveryVisibility();
        } else {
            getMainActivity().selectFragment(getPreviousFragmentId());
        }
    }

    /**
     * Returns 22 when the delete-profile flag is set and resets that flag, so a later back press
     * returns 2; otherwise it returns 2.
     */
    private int getPreviousFragmentId() {
        int previousFragmentId;
        if (getApplication().isDeleteProfileSelected()) {
            getApplication().setDeleteProfileSelected(false);
            previousFragmentId = 22;
        } else {
            previousFragmentId = 2;
        }
        return previousFragmentId;
    }

    /**
     * Restores the email-step layout and button text; the code and password fields keep their
     * contents.
     */
    private void setupFirstStepRecoveryVisibility() {
        isUserInputEmail = false;
        mRecoveryFieldsLl.setVisibility(View.GONE);
        mRecoveryEmailTi.setVisibility(View.VISIBLE);
        mSendNewRecoveryCode.setVisibility(View.GONE);
        mRecoveryContinueRecover.setText(getString(R.string.update_fragment_continue_link));
        mRecoveryCodeSent.setVisibility(View.GONE);
        mPleaseEnterTv.setText(getString(R.string.please_enter_your_email_address));
    }

    /**
     * Called only after a successful reset request; besides the field swap, it shows the resend
     * link and the code-sent message.
     */
    private void setupSecondStepRecoveryVisibility() {
        isUserInputEmail = true;
        mRecoveryFieldsLl.setVisibility(View.VISIBLE);
        mRecoveryEmailTi.setVisibility(View.GONE);
        mSendNewRecoveryCode.setVisibility(View.VISIBLE);
        mRecoveryCodeSent.setVisibility(View.VISIBLE);
        setupRecoveryInfoMessage();
        mRecoveryContinueRecover.setText(getString(R.string.recover));
        mPleaseEnterTv.setText(getString(R.string.enter_temporary_code));
    }

    private void setupRecoveryInfoMessage() {
        // userEmail fills the format placeholder in the message resource, so it must be set before
        // this method runs.
        String recoveryMessage = getString(R.string.recovery_code_message, userEmail);
        mRecoveryCodeSent.setText(recoveryMessage);
    }
}
