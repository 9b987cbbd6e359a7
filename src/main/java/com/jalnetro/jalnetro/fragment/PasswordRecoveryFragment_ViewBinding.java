/*
 * Connects each annotated view field of PasswordRecoveryFragment to its view in the inflated
 * layout, and clears those references again on unbind. The constructor looks up every id in the
 * given source view and casts it to the field's type. unbind sets the same fields to null and
 * works only once for each binding instance.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

public class PasswordRecoveryFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind uses it as a one-time guard.
     */
    private PasswordRecoveryFragment target;

    @UiThread
    public PasswordRecoveryFragment_ViewBinding(PasswordRecoveryFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // names the field in its message, so a mismatched layout fails as soon as the binding is
        // created.
        target.mRecoveryEmailEt = Utils.findRequiredViewAsType(source, R.id.recovery_email_et, "field 'mRecoveryEmailEt'", EditText.class);
        target.mTemporaryCodeEt = Utils.findRequiredViewAsType(source, R.id.temporary_code_et, "field 'mTemporaryCodeEt'", EditText.class);
        target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'mPasswordEt'", EditText.class);
        target.mConfirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.confirm_password_et, "field 'mConfirmPasswordEt'", EditText.class);
        target.mRecoveryFieldsLl = Utils.findRequiredViewAsType(source, R.id.recovery_fields_ll, "field 'mRecoveryFieldsLl'", LinearLayout.class);
        target.mRecoveryContinueRecover = Utils.findRequiredViewAsType(source, R.id.recovery_continue_recover, "field 'mRecoveryContinueRecover'", CustomButton.class);
        target.mSendNewRecoveryCode = Utils.findRequiredViewAsType(source, R.id.send_new_recovery_code, "field 'mSendNewRecoveryCode'", CustomTextView.class);
        target.mRecoveryCodeSent = Utils.findRequiredViewAsType(source, R.id.recovery_code_sent, "field 'mRecoveryCodeSent'", CustomTextView.class);
        target.mRecoveryEmailTi = Utils.findRequiredViewAsType(source, R.id.recovery_email_ti, "field 'mRecoveryEmailTi'", TextInputLayout.class);
        target.mPleaseEnterTv = Utils.findRequiredViewAsType(source, R.id.please_enter_tv, "field 'mPleaseEnterTv'", CustomTextView.class);
        target.customPasswordCheckingView = Utils.findRequiredViewAsType(source, R.id.custom_password_checking_view, "field 'customPasswordCheckingView'", CustomPasswordCheckingView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordRecoveryFragment target = this.target;
        // A second unbind throws IllegalStateException because the target reference has already
        // been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting every bound field to null releases the destroyed view hierarchy; any later use
        // of these fields in the fragment finds null.
        target.mRecoveryEmailEt = null;
        target.mTemporaryCodeEt = null;
        target.mPasswordEt = null;
        target.mConfirmPasswordEt = null;
        target.mRecoveryFieldsLl = null;
        target.mRecoveryContinueRecover = null;
        target.mSendNewRecoveryCode = null;
        target.mRecoveryCodeSent = null;
        target.mRecoveryEmailTi = null;
        target.mPleaseEnterTv = null;
        target.customPasswordCheckingView = null;
    }
}
