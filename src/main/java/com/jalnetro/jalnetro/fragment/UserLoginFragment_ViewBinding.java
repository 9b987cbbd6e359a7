/*
 * Binds the login fragment's view fields to views inside a given root view by resource id, using
 * ButterKnife's Utils, and later releases them. The constructor assigns each field in turn, and
 * unbind sets the same fields back to null so the fragment stops holding those views. One instance
 * serves one bind and then one unbind, in that order.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;
import com.jalnetro.jalnetro.views.CustomTextView;

public class UserLoginFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were set. It becomes null once unbind has run, which is how a
   * repeated unbind is detected.
   */
  private UserLoginFragment target;

  /**
   * Must run on the UI thread with source already inflated. findRequiredViewAsType throws
   * IllegalStateException when no view has the id or when the view is not of the requested class,
   * and the quoted field name goes into that message. So a layout lacking any of these ids fails
   * here instead of leaving a null field for later.
   */
  @UiThread
  public UserLoginFragment_ViewBinding(UserLoginFragment target, View source) {
    this.target = target;

    target.mAuthButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'mAuthButton'", LoginButton.class);
    target.mFacebookLayout = Utils.findRequiredViewAsType(source, R.id.facebookLayout, "field 'mFacebookLayout'", LinearLayout.class);
    // Uses findRequiredView rather than the typed variant, as mViewOpacBackground does below, so
    // the field receives a plain View and no class check is made.
    target.mFacebookSeparator = Utils.findRequiredView(source, R.id.surface_view_select_dishes_fragment, "field 'mFacebookSeparator'");
    target.mOldFashionedWayLabel = Utils.findRequiredViewAsType(source, R.id.oldFashionedWayLabel, "field 'mOldFashionedWayLabel'", CustomTextView.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_name_et, "field 'mNameEt'", EditText.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_email_et, "field 'mEmailEt'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_password_et, "field 'mPasswordEt'", EditText.class);
    target.mUserLoginBtn = Utils.findRequiredViewAsType(source, R.id.user_login_button, "field 'mUserLoginBtn'", CustomButton.class);
    target.mIHaveAccBtn = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_create_acc_tv, "field 'mIHaveAccBtn'", CustomTextView.class);
    target.byCreatingAccountTextView = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_by_creating_account, "field 'byCreatingAccountTextView'", CustomTextView.class);
    target.mOldWaySpace = Utils.findRequiredViewAsType(source, R.id.old_fashioned_way_space, "field 'mOldWaySpace'", LinearLayout.class);
    target.loginPageSv = Utils.findRequiredViewAsType(source, R.id.scrollViewLogin, "field 'loginPageSv'", ScrollView.class);
    target.mGuestUserTv = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_guest_user_tv, "field 'mGuestUserTv'", CustomTextView.class);
    target.forgotPasswordTv = Utils.findRequiredViewAsType(source, R.id.forgot_password_tv, "field 'forgotPasswordTv'", CustomTextView.class);
    target.customPasswordCheckingView = Utils.findRequiredViewAsType(source, R.id.custom_password_checking_view, "field 'customPasswordCheckingView'", CustomPasswordCheckingView.class);
    target.mTermPolicyBotomView = Utils.findRequiredViewAsType(source, R.id.terms_policy_bottom_view, "field 'mTermPolicyBotomView'", LinearLayout.class);
    target.mViewOpacBackground = Utils.findRequiredView(source, R.id.view_opac_backround, "field 'mViewOpacBackground'");
    target.mTermsPolicyTv = Utils.findRequiredViewAsType(source, R.id.terms_policy_tv, "field 'mTermsPolicyTv'", CustomTextView.class);
    target.mAcceptRl = Utils.findRequiredViewAsType(source, R.id.accept_rl, "field 'mAcceptRl'", RelativeLayout.class);
    target.mWouldLikeBeNotifiedTv = Utils.findRequiredViewAsType(source, R.id.would_like_be_notified_tv, "field 'mWouldLikeBeNotifiedTv'", CustomTextView.class);
    target.mOptInCbx = Utils.findRequiredViewAsType(source, R.id.optIn_cbx, "field 'mOptInCbx'", CheckBox.class);
    target.mPasswordTil = Utils.findRequiredViewAsType(source, R.id.password_til, "field 'mPasswordTil'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserLoginFragment target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy lets the binding drop its own link to the fragment first, while the
    // fragment's fields are still reached through the copy.
    this.target = null;

    // Each field assigned in the constructor is cleared here, so a field added to one list has to
    // be added to the other.
    target.mAuthButton = null;
    target.mFacebookLayout = null;
    target.mFacebookSeparator = null;
    target.mOldFashionedWayLabel = null;
    target.mNameEt = null;
    target.mEmailEt = null;
    target.mPasswordEt = null;
    target.mUserLoginBtn = null;
    target.mIHaveAccBtn = null;
    target.byCreatingAccountTextView = null;
    target.mOldWaySpace = null;
    target.loginPageSv = null;
    target.mGuestUserTv = null;
    target.forgotPasswordTv = null;
    target.customPasswordCheckingView = null;
    target.mTermPolicyBotomView = null;
    target.mViewOpacBackground = null;
    target.mTermsPolicyTv = null;
    target.mAcceptRl = null;
    target.mWouldLikeBeNotifiedTv = null;
    target.mOptInCbx = null;
    target.mPasswordTil = null;
  }
}
