/*
 * Connects the views of an inflated profile layout to the fields of a MyProfileFragment and later
 * clears them. The constructor looks up each view by id inside the given source view, checks its
 * type and stores it in the matching fragment field. unbind nulls the same fields and drops the
 * stored fragment. A binding is used once: the constructor fills the fields, one unbind clears
 * them, and a second unbind throws.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomReOptInReminderView;
import com.jalnetro.jalnetro.views.CustomTextView;

public class MyProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; null after unbind marks the binding as cleared.
   */
  private MyProfileFragment target;

  @UiThread
  public MyProfileFragment_ViewBinding(MyProfileFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is not under source or the found view is not of the requested
    // class; the quoted field text goes into that error so the failing field is named.
    target.mMyProfileEmail = Utils.findRequiredViewAsType(source, R.id.my_profile_email, "field 'mMyProfileEmail'", CustomTextView.class);
    target.mMyProfileNameEt = Utils.findRequiredViewAsType(source, R.id.my_profile_name_et, "field 'mMyProfileNameEt'", EditText.class);
    target.mMyProfileAddressEt = Utils.findRequiredViewAsType(source, R.id.my_profile_address_et, "field 'mMyProfileAddressEt'", CustomTextView.class);
    target.mMyProfileAddressFloorEt = Utils.findRequiredViewAsType(source, R.id.my_profile_address_floor_et, "field 'mMyProfileAddressFloorEt'", EditText.class);
    target.mMyProfilePostcodeAutocomplete = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_autocomplete, "field 'mMyProfilePostcodeAutocomplete'", EditText.class);
    target.mMyProfilePostcodeLl = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_ll, "field 'mMyProfilePostcodeLl'", LinearLayout.class);
    // This is the only lookup with no class argument, so whatever view carries this id is stored
    // without a type check.
    target.mPostcodeSeparator = Utils.findRequiredView(source, R.id.postcode_separator, "field 'mPostcodeSeparator'");
    target.mMyProfilePhoneEt = Utils.findRequiredViewAsType(source, R.id.my_profile_phone_et, "field 'mMyProfilePhoneEt'", EditText.class);
    target.mMyProfilePostcodeTv = Utils.findRequiredViewAsType(source, R.id.my_profile_postcode_tv, "field 'mMyProfilePostcodeTv'", CustomTextView.class);
    target.mDeleteProfileTv = Utils.findRequiredViewAsType(source, R.id.delete_profile_tv, "field 'mDeleteProfileTv'", CustomTextView.class);
    target.mChangePasswordTv = Utils.findRequiredViewAsType(source, R.id.change_password_tv, "field 'mChangePasswordTv'", CustomTextView.class);
    target.mMyProfileSaveBtn = Utils.findRequiredViewAsType(source, R.id.my_profile_save_btn, "field 'mMyProfileSaveBtn'", Button.class);
    target.customReoptinReminderViewTop = Utils.findRequiredViewAsType(source, R.id.custom_reoptin_reminder_view_top, "field 'customReoptinReminderViewTop'", CustomReOptInReminderView.class);
    target.customReoptinReminderViewBottom = Utils.findRequiredViewAsType(source, R.id.custom_reoptin_reminder_view_bottom, "field 'customReoptinReminderViewBottom'", CustomReOptInReminderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileFragment target = this.target;
    // A repeated unbind stops here instead of nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // fragment once unbind returns.
    this.target = null;

    // Nulling every bound field lets the views be freed while the fragment object itself stays
    // alive.
    target.mMyProfileEmail = null;
    target.mMyProfileNameEt = null;
    target.mMyProfileAddressEt = null;
    target.mMyProfileAddressFloorEt = null;
    target.mMyProfilePostcodeAutocomplete = null;
    target.mMyProfilePostcodeLl = null;
    target.mPostcodeSeparator = null;
    target.mMyProfilePhoneEt = null;
    target.mMyProfilePostcodeTv = null;
    target.mDeleteProfileTv = null;
    target.mChangePasswordTv = null;
    target.mMyProfileSaveBtn = null;
    target.customReoptinReminderViewTop = null;
    target.customReoptinReminderViewBottom = null;
  }
}
