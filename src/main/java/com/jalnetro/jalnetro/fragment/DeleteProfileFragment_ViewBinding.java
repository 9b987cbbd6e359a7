/*
 * Binds the views of a profile-deletion fragment from its inflated layout into that fragment's
 * fields, then clears them. The constructor looks up each view by id under the given root and
 * assigns it to the target. unbind nulls the same eight fields and may run once only, since a
 * second call throws.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

public class DeleteProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the fields; unbind sets it to null, which marks the bindings as
   * cleared.
   */
  private DeleteProfileFragment target;

  @UiThread
  public DeleteProfileFragment_ViewBinding(DeleteProfileFragment target, View source) {
    this.target = target;

    // Each lookup is required: an id missing from source fails here with the quoted field name in
    // the error, instead of leaving a null field.
    target.mDeletePasswordSent = Utils.findRequiredViewAsType(source, R.id.delete_password_sent, "field 'mDeletePasswordSent'", CustomTextView.class);
    target.mPleaseEnterTv = Utils.findRequiredViewAsType(source, R.id.please_enter_tv, "field 'mPleaseEnterTv'", CustomTextView.class);
    target.mDeletePasswordEt = Utils.findRequiredViewAsType(source, R.id.delete_password_et, "field 'mDeletePasswordEt'", EditText.class);
    target.mForgotPasswordTv = Utils.findRequiredViewAsType(source, R.id.forgot_password_tv, "field 'mForgotPasswordTv'", CustomTextView.class);
    target.mDeleteAccountInfoTv = Utils.findRequiredViewAsType(source, R.id.delete_account_info_tv, "field 'mDeleteAccountInfoTv'", CustomTextView.class);
    target.mDeleteContinueBtn = Utils.findRequiredViewAsType(source, R.id.delete_continue, "field 'mDeleteContinueBtn'", CustomButton.class);
    target.mLoggedInFacebookTv = Utils.findRequiredViewAsType(source, R.id.logged_in_facebook_tv, "field 'mLoggedInFacebookTv'", CustomTextView.class);
    target.mDeleteProfileTil = Utils.findRequiredViewAsType(source, R.id.delete_profile_til, "field 'mDeleteProfileTil'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeat call fails the check above.
    this.target = null;

    // Dropping these references lets the fragment outlive its views without holding on to them.
    target.mDeletePasswordSent = null;
    target.mPleaseEnterTv = null;
    target.mDeletePasswordEt = null;
    target.mForgotPasswordTv = null;
    target.mDeleteAccountInfoTv = null;
    target.mDeleteContinueBtn = null;
    target.mLoggedInFacebookTv = null;
    target.mDeleteProfileTil = null;
  }
}
