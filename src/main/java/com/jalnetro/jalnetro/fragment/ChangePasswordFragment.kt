/*
 * Resets the signed-in user's password with a code sent by email. When the view is created and the
 * profile holds an email, a code is requested at once; once that succeeds, a message naming the
 * email and a "send new code" link are shown. The continue button checks the code, the password
 * match and the password strength on the device before posting code and passwords. A returned
 * token is saved, user info is fetched and saved, and the fragment then switches to screen 9.
 * Every network call is added to the subscriptions container made in onCreateView, so that
 * container must exist before initViews runs.
 */
package com.jalnetro.jalnetro.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.jalnetro.jalnetro.R
import com.jalnetro.jalnetro.beans.UserInfoBean
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener
import com.jalnetro.jalnetro.network.NetworkService
import com.jalnetro.jalnetro.other.AnalyticsHelper
import com.jalnetro.jalnetro.other.IWLogs
import com.jalnetro.jalnetro.other.IWaiterFonts
import com.jalnetro.jalnetro.other.MixpanelHelper
import com.jalnetro.jalnetro.other.ProfileUtils
import com.jalnetro.jalnetro.other.Util
import com.jalnetro.jalnetro.other.getTextColor
import com.jalnetro.jalnetro.other.getTopCustomizationColor
import com.jalnetro.jalnetro.views.CustomButton
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView
import com.jalnetro.jalnetro.views.CustomTextView

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Also serves as the back-press listener, which leaves the screen the same way a successful change
 * does.
 */
class ChangePasswordFragment : BaseFragment(), OnBackButtonPressedListener {

    // User's email
    private var userEmail = ""

    // Views
    private lateinit var confirmationCodeSent: CustomTextView
    /**
     * Acts as an underlined link; only setupInfoViewVisibility makes it visible, after a recovery
     * request has succeeded.
     */
    private lateinit var sendNewCodeBtn: CustomTextView
    /**
     * Its text has all whitespace removed before it is sent, so spaces typed inside the code do no
     * harm.
     */
    private lateinit var confirmationCodeEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var passwordConfirmEt: EditText
    private lateinit var customPasswordCheckingView: CustomPasswordCheckingView
    private lateinit var continueBtn: CustomButton

    /**
     * Switches to screen 9 and clears the three input fields, with no success message.
     */
    override fun onBackButtonPressed() {
        goToPreviousScreen()
    }

    /**
     * The subscriptions container is created before initViews because initViews may start a
     * recovery request that adds to it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_change_password, container, false)

        // Logging
        AnalyticsHelper.getInstance(activity).sendScreenName("Change password")
        MixpanelHelper.getInstance(context).trackScreenNameFirebase(mainActivity, "Change password")
        IWLogs.d(TAG, "onCreateView() called")
        checkRestaurantBean(TAG)
        sendCrashliticLog("$TAG onCreateView called")

        // Creating subscriptions
        subscriptions = CompositeSubscription()


        // Init views
        initViews(view)

        return view
    }

    private fun initViews(view: View) {
        confirmationCodeSent = view.findViewById(R.id.recoveryCodeSent)
        confirmationCodeEt = view.findViewById(R.id.confirmationCode)
        passwordEt = view.findViewById(R.id.passwordEt)
        passwordConfirmEt = view.findViewById(R.id.confirmPasswordEt)
        customPasswordCheckingView = view.findViewById(R.id.customPasswordCheckingView)
        continueBtn = view.findViewById(R.id.continueChangeBtn)
        sendNewCodeBtn = view.findViewById(R.id.sendNewCodeTv)
        // Adds line under the text
        sendNewCodeBtn.paintFlags = sendNewCodeBtn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Nothing happens when userEmail is still empty, i.e. when the profile had no email at
        // view creation.
        sendNewCodeBtn.setOnClickListener {
            if (Util.isValidEmail(userEmail)) sendRecoveryApiCall(userEmail)
        }

        setupTypefaces()

        // A new code is requested each time the view is created, so coming back to this screen
        // sends another email.
        if (!Util.isEmptyProfileString(ProfileUtils.getProfileEmail(context))) {
            userEmail = ProfileUtils.getProfileEmail(context)
            sendRecoveryApiCall(userEmail)
        }

        initPasswordCheckingLogic()


        // The checks short-circuit in this order, so only the first failure is acted on: an empty
        // code, then mismatched passwords, then a weak password.
        continueBtn.setOnClickListener {
            if (checkToken() && passwordsMatch() && checkPasswordLength()) {
                sendVerifyPasswordResetCall()
            }
        }

        // Implementing app customization
        implementCustomizations()
    }

    /**
     * Implementing app customization
     */
    private fun implementCustomizations() {
        // Tints the continue button's background with the top customization color and sets a
        // matching text color.
        val appCustomizationBean: AppCustomizationBean = application.appCustomizationBean

        // Setting background color and text color to continue button
        continueBtn.background.setColorFilter(getTopCustomizationColor(context, appCustomizationBean),
                PorterDuff.Mode.SRC_IN)
        continueBtn.setTextColor(getTextColor(context, appCustomizationBean))
    }

    /**
     * Send call to verify password to back-end
     */
    private fun sendVerifyPasswordResetCall() {
        if (isAdded) mainActivity.showProgressBar()
        val password = passwordEt.text.toString()
        val passwordConfirmation = passwordConfirmEt.text.toString()
        // Strips every whitespace run, e.g. "12 34\n56" becomes "123456".
        val code = confirmationCodeEt.text.toString().replace("\\s+".toRegex(), "")
        // Sends the same email, the two zero fields and the family_id string that the recovery
        // request uses, plus the code and both passwords.
        val requestBody = VerifyPasswordResetRequestBean(userEmail, 0, 0, getString(R.string.family_id),
                code, password, passwordConfirmation)
        subscriptions.add(NetworkService.getInstance(context).verifyPasswordReset(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<VerifyPasswordResetResponseBean> {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable?) {
                        if (isAdded) mainActivity.hideProgressBar()
                        // The `!!` throws if the error arrives as null.
                        checkApiCallError(e!!.message)
                    }

                    override fun onNext(verifyPasswordResetResponseBean: VerifyPasswordResetResponseBean) {
                        if (isAdded) mainActivity.hideProgressBar()
                        val token = verifyPasswordResetResponseBean.token
                        // An empty token means the server refused the reset; its errorCode picks
                        // the reaction in showErrorToUser.
                        if (Util.isEmptyProfileString(token)) {
                            showErrorToUser(verifyPasswordResetResponseBean.errorCode)
                        } else {
                            // Save user's token to shared prefs
                            AnalyticsHelper.getInstance(context).logEvent("Recover password successful", null)
                            MixpanelHelper.getInstance(context).logEventWithoutProps("Recover password successful")
                            // The token is stored before the user-info request starts, and that
                            // request's callback is what leaves the screen.
                            ProfileUtils.saveProfileToken(context, token)
                            gettingUserInfoRequest()
                        }
                    }
                }))
    }

    /**
     * Getting user info request
     */
    private fun gettingUserInfoRequest() {
        // The progress bar hidden in the verify callback is shown again for this second request.
        if (isAdded) mainActivity.showProgressBar()
        subscriptions.add(NetworkService.getInstance(context).userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoBean> {
                    override fun onCompleted() {}
                    override fun onError(e: Throwable?) {
                        if (isAdded) mainActivity.hideProgressBar()
                        checkApiCallError(e!!.message)
                    }

                    // The progress bar is hidden in onUserInfoDataReceived rather than here.
                    override fun onNext(userInfoBean: UserInfoBean) {
                        onUserInfoDataReceived(userInfoBean)
                    }
                }))
    }

    private fun onUserInfoDataReceived(userInfoBean: UserInfoBean) {
        if (isAdded) mainActivity.hideProgressBar()
        // The fetched user is stored before navigating, so the next screen can read the saved
        // profile.
        ProfileUtils.saveUser(activity, userInfoBean)
        goNextScreen()
    }

    /**
     * Show success message and go to previous screen
     */
    private fun goNextScreen() {
        // The success snackbar uses a 5000 duration, unlike the 0 used for the mismatch message.
        showSnackBarMessage(getString(R.string.password_successfully_changed), 5000)
        goToPreviousScreen()
    }

    /**
     * Go to previous screen
     */
    private fun goToPreviousScreen() {
        // The fields are cleared even when the fragment is detached; the lateinit views must
        // already be set, or this throws.
        if (isAdded) mainActivity.selectFragment(9)
        clearInputData()
    }

    /**
     * Clear input data
     */
    private fun clearInputData() {
        confirmationCodeEt.setText("")
        passwordEt.setText("")
        passwordConfirmEt.setText("")
    }

    /**
     * Codes with no branch are ignored; the progress bar has already been hidden, so the user sees
     * no reaction.
     */
    private fun showErrorToUser(errorCode: Int) {
        when (errorCode) {
            PASSWORD_DONT_MATCH -> passNoMatchLogic()
            NO_TOKEN -> noTokenLogic()
            TOKEN_DOESNT_MATCH -> showWrongCodeLogic()
            TOKEN_EXPIRED -> showTokenExpiredDialog()
            // Both this dialog and the expired-token dialog offer to send a new code.
            TRIED_MORE_THEN_3_TIMES -> showHavingTroubleDialog()
            else -> {
            }
        }
    }

    /**
     * Show having trouble with code dialog
     */
    private fun showHavingTroubleDialog() {
        val title = getString(R.string.having_trouble_with_code)
        val message = getString(R.string.lets_send_new)
        showWarningDialog(title, message)
    }

    /**
     * Show token's expired dialog
     */
    private fun showTokenExpiredDialog() {
        val title = getString(R.string.expired_recovery_code)
        val message = getString(R.string.request_new_code)
        showWarningDialog(title, message)
    }

    /**
     * Show warning dialog
     *
     * @param title   title of the dialog
     * @param message message of the dialog
     */
    private fun showWarningDialog(title: String, message: String) {

        // Sending button clicked listener
        val onSendClickedListener = DialogInterface.OnClickListener { _, _ ->
            if (Util.isValidEmail(userEmail)) {
                // The old code is cleared before a new one is requested, so a stale value cannot
                // be submitted.
                confirmationCodeEt.setText("")
                sendRecoveryApiCall(userEmail)
            }
        }

        // Only the "send new" button has a listener; the cancel button just closes the dialog.
        Util.showWarningDialog(title, message, context, onSendClickedListener,
                getString(R.string.send_new), null, getString(R.string.credit_card_remove_cancel),
                getTopCustomizationColor(context, application.appCustomizationBean))
    }

    private fun showWrongCodeLogic() {
        // Shows the error on the code field itself and moves focus there, so the user can retype
        // the code.
        confirmationCodeEt.error = getString(R.string.wrong_temporary_code)
        confirmationCodeEt.requestFocus()
    }

    private fun checkPasswordLength(): Boolean {
        // Called with true here and with false from the text watcher; the result is read from
        // isPasswordReadyForUse.
        customPasswordCheckingView.checkPassword(passwordEt.text.toString(), true)
        if (!customPasswordCheckingView.isPasswordReadyForUse) {
            passwordEt.requestFocus()
            // The red tint stays until the next edit, when the text watcher clears the filter.
            passwordEt.background.setColorFilter(ContextCompat.getColor(context!!, R.color.iwaiter_closed_red),
                    PorterDuff.Mode.SRC_IN)
        }
        return customPasswordCheckingView.isPasswordReadyForUse
    }

    private fun passwordsMatch(): Boolean {
        val password = passwordEt.text.toString()
        val passwordConfirmation = passwordConfirmEt.text.toString()
        // Plain case-sensitive equality; two empty fields match, which leaves an empty password to
        // the strength check.
        if (password == passwordConfirmation) return true
        passNoMatchLogic()
        return false
    }

    private fun passNoMatchLogic() {
        // Also reached when the server returns PASSWORD_DONT_MATCH.
        showSnackBarMessage(getString(R.string.pass_not_match), 0)
        passwordConfirmEt.requestFocus()
    }

    private fun checkToken(): Boolean {
        // Only emptiness is checked; a code of only spaces passes here but is sent empty after
        // whitespace is stripped.
        if (confirmationCodeEt.text.toString().isEmpty()) {
            noTokenLogic()
            return false
        }
        return true
    }

    /**
     * Moves focus only and shows no message; it is also used for the server's NO_TOKEN code.
     */
    private fun noTokenLogic() {
        confirmationCodeEt.requestFocus()
    }

    private fun initPasswordCheckingLogic() {
        // The password checker is shown only while the password field has focus.
        passwordEt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (isAdded) {
                if (hasFocus) {
                    customPasswordCheckingView.visibility = View.VISIBLE
                } else {
                    customPasswordCheckingView.visibility = View.GONE
                }
            }
        }

        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The filter is cleared on every edit, so a red or green tint from before goes
                // away; green is added back only when the password passes.
                passwordEt.background.clearColorFilter()
                if (isAdded) {
                    customPasswordCheckingView.checkPassword(editable.toString(), false)
                    if (customPasswordCheckingView.isPasswordReadyForUse) {
                        passwordEt.background.setColorFilter(ContextCompat.getColor(context!!, R.color.iwaiter_green),
                                PorterDuff.Mode.SRC_IN)
                    }
                }
            }
        })
    }

    /**
     * Send forgot password request
     * @param email user's email
     */
    private fun sendRecoveryApiCall(email: String) {
        // The keyboard is closed so the progress bar and the later message are not hidden.
        if (isAdded) mainActivity.showProgressBar()
        closeKeyboard()
        val requestBean = RequestPasswordResetBean(email, 0, 0,
                getString(R.string.family_id))
        subscriptions.add(NetworkService.getInstance(context).requestPasswordReset(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {}
                    // Unlike the other callbacks, this one declares a non-null Throwable.
                    override fun onError(e: Throwable) {
                        if (isAdded) mainActivity.hideProgressBar()
                        checkApiCallError(e.message)
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        if (isAdded) mainActivity.hideProgressBar()
                        // Success only reveals the message and the link; the response body is not
                        // read.
                        setupInfoViewVisibility()
                    }
                }))
    }

    /**
     * Setup info view visibility
     */
    private fun setupInfoViewVisibility() {
        // The email is put into the message, so it shows the address the code was sent to.
        val recoveryMessage = getString(R.string.recovery_code_message, userEmail)
        confirmationCodeSent.visibility = View.VISIBLE
        confirmationCodeSent.text = recoveryMessage
        sendNewCodeBtn.visibility = View.VISIBLE
    }

    private fun setupTypefaces() {
        // Only the three input fields get the Roboto regular typeface.
        val iWaiterFonts: IWaiterFonts = IWaiterFonts.get(context)
        val robotoRegularTypeface: Typeface = iWaiterFonts.robotoRegular

        // Setting fonts
        confirmationCodeEt.typeface = robotoRegularTypeface
        passwordEt.typeface = robotoRegularTypeface
        passwordConfirmEt.typeface = robotoRegularTypeface

    }

    /**
     * The error constants are matched against the errorCode field of the verify response.
     */
    companion object {
        private const val TAG = "Password Recovery"
        private const val PASSWORD_DONT_MATCH = 1000
        private const val NO_TOKEN = 1001
        private const val TOKEN_DOESNT_MATCH = 1002
        private const val TOKEN_EXPIRED = 1003
        private const val TRIED_MORE_THEN_3_TIMES = 1004

        /**
         * Attaches an empty arguments bundle; the fragment reads no arguments.
         */
        fun newInstance(): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
