/*
 * Wires the contact-information fragment's view fields to the views of its inflated layout, and
 * later releases them. The constructor looks up each id under the given root view, checks the
 * view's class and stores it in the matching field of the target fragment. unbind then drops the
 * target and sets every one of those fields back to null. The two calls form a pair: construct
 * once per inflated view and call unbind once when that view goes away; a second unbind fails
 * because the target reference is already cleared.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

/**
 * Implements Unbinder, so a caller that holds only the Unbinder interface can release the bindings
 * without knowing the fragment's fields.
 */
public class ContactInformationFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in; it is non-null from construction until the first
   * unbind, after which null marks the bindings as cleared.
   */
  private ContactInformationFragment target;

  /**
   * Must run on the main thread because it reads views from the hierarchy; source should be the
   * root view inflated for target, since every lookup searches beneath it.
   */
  @UiThread
  public ContactInformationFragment_ViewBinding(ContactInformationFragment target, View source) {
    // Kept so that unbind can later reach the same fragment and null its fields.
    this.target = target;

    // Each findRequiredViewAsType call finds the id under source and casts the view to the given
    // class. If the id is absent, or the view is of another class, it throws
    // IllegalStateException, and the quoted description (here field 'mDeliveryAddressTitleTv')
    // appears in the message to show which field failed. Fields assigned on earlier lines stay set
    // when a later lookup throws.
    target.mDeliveryAddressTitleTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_title_tv, "field 'mDeliveryAddressTitleTv'", TextView.class);
    target.mDeliveryAddressNameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_tv, "field 'mDeliveryAddressNameTv'", TextView.class);
    target.mDeliveryAddressNameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_et, "field 'mDeliveryAddressNameEt'", EditText.class);
    target.mNameWarningTv = Utils.findRequiredViewAsType(source, R.id.name_warning_tv, "field 'mNameWarningTv'", TextView.class);
    target.mDeliveryAddressAddressTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_tv, "field 'mDeliveryAddressAddressTv'", TextView.class);
    target.mDeliveryAddressCheckedIcon = Utils.findRequiredViewAsType(source, R.id.delivery_address_checked_icon, "field 'mDeliveryAddressCheckedIcon'", ImageView.class);
    // The class argument sets the type checked at run time: this field is bound as TextView even
    // though the id ends in _et, so any TextView subclass at that id passes the check. The same
    // holds for the Button bound to mDeliveryAddressValidateTv.
    target.mDeliveryZoneAddressEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_et, "field 'mDeliveryZoneAddressEt'", TextView.class);
    target.mAddressWarningTv = Utils.findRequiredViewAsType(source, R.id.address_warning_tv, "field 'mAddressWarningTv'", TextView.class);
    target.mDeliveryAddressFloorLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_tv, "field 'mDeliveryAddressFloorLabelTv'", TextView.class);
    target.mDeliveryAddressFloorEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_et, "field 'mDeliveryAddressFloorEt'", EditText.class);
    target.mDeliveryAddressTelephoneLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_tv, "field 'mDeliveryAddressTelephoneLabelTv'", TextView.class);
    // Bound as AutoCompleteTextView, so the view with this id must be that class or a subclass,
    // not a plain EditText. The postcode-mode fields mDeliveryAddressPostcodeModeEt and
    // mDeliveryAddressTelephonePostcodeModeEt carry the same requirement.
    target.mDeliveryAddressTelephoneEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_et, "field 'mDeliveryAddressTelephoneEt'", AutoCompleteTextView.class);
    target.mTelephoneWarningTv = Utils.findRequiredViewAsType(source, R.id.telephone_warning_tv, "field 'mTelephoneWarningTv'", TextView.class);
    target.mAddressFarAwayWarning = Utils.findRequiredViewAsType(source, R.id.address_far_away_warning, "field 'mAddressFarAwayWarning'", TextView.class);
    target.mDeliveryAddressMaximumDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_maximum_distance, "field 'mDeliveryAddressMaximumDistance'", TextView.class);
    target.mDeliveryAddressYourDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_your_distance, "field 'mDeliveryAddressYourDistance'", TextView.class);
    target.mWarningMessageOpenClose = Utils.findRequiredViewAsType(source, R.id.warning_message_open_close, "field 'mWarningMessageOpenClose'", ImageView.class);
    // The fully qualified R used here is the same class as the imported R, so these lookups behave
    // like the others.
    target.mDistanceInfoLL = Utils.findRequiredViewAsType(source, com.jalnetro.jalnetro.R.id.distanceInfoLL, "field 'mDistanceInfoLL'", LinearLayout.class);
    target.mWarningLl = Utils.findRequiredViewAsType(source, com.jalnetro.jalnetro.R.id.warningLl, "field 'mWarningLl'", LinearLayout.class);
    // Every lookup is required, so the layout must contain both the container bound to mZoneBaseLl
    // and the one bound to mPostcodeBaseLl, each with its own address and telephone fields. A
    // layout holding only one of them fails in this constructor.
    target.mZoneBaseLl = Utils.findRequiredViewAsType(source, R.id.zoneBaseLl, "field 'mZoneBaseLl'", LinearLayout.class);
    target.mDeliveryAddressAddressPostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_tv, "field 'mDeliveryAddressAddressPostcodeModeTv'", TextView.class);
    target.mDeliveryAddressPostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_et, "field 'mDeliveryAddressPostcodeModeEt'", AutoCompleteTextView.class);
    target.mAddressPostcodeModeLl = Utils.findRequiredViewAsType(source, R.id.addressPostcodeModeLl, "field 'mAddressPostcodeModeLl'", LinearLayout.class);
    target.mDeliveryAddressPostcodeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_tv, "field 'mDeliveryAddressPostcodeTv'", TextView.class);
    target.mDeliveryAddressPostcodeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_et, "field 'mDeliveryAddressPostcodeEt'", EditText.class);
    target.mDeliveryAddressTelephonePostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_tv, "field 'mDeliveryAddressTelephonePostcodeModeTv'", TextView.class);
    target.mDeliveryAddressTelephonePostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_et, "field 'mDeliveryAddressTelephonePostcodeModeEt'", AutoCompleteTextView.class);
    target.mPostcodeBaseLl = Utils.findRequiredViewAsType(source, R.id.postcodeBaseLl, "field 'mPostcodeBaseLl'", LinearLayout.class);
    target.mDeliveryAddressProgressBar = Utils.findRequiredViewAsType(source, R.id.delivery_address_progress_bar, "field 'mDeliveryAddressProgressBar'", ProgressBar.class);
    target.mDeliveryAddressValidateTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_validate_tv, "field 'mDeliveryAddressValidateTv'", Button.class);
    target.mSurnameLl = Utils.findRequiredViewAsType(source, R.id.surnameLl, "field 'mSurnameLl'", LinearLayout.class);
    target.mDeliveryAddressSurnameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_tv, "field 'mDeliveryAddressSurnameTv'", TextView.class);
    target.mDeliveryAddressSurnameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_et, "field 'mDeliveryAddressSurnameEt'", EditText.class);
    target.mSurnameWarningTv = Utils.findRequiredViewAsType(source, R.id.surname_warning_tv, "field 'mSurnameWarningTv'", TextView.class);
    target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'mEmailTv'", TextView.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEt'", EditText.class);
    target.mEmailWarningTv = Utils.findRequiredViewAsType(source, R.id.email_warning_tv, "field 'mEmailWarningTv'", TextView.class);
    target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.emailLl, "field 'mEmailLl'", LinearLayout.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'mPhoneTv'", TextView.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEt'", EditText.class);
    target.mPhoneWarningTv = Utils.findRequiredViewAsType(source, R.id.phone_warning_tv, "field 'mPhoneWarningTv'", TextView.class);
    target.mPhoneLl = Utils.findRequiredViewAsType(source, R.id.phoneLl, "field 'mPhoneLl'", LinearLayout.class);
    // The two radio buttons and their group are bound separately, so the fragment can read the
    // checked state either from a single button or from the group.
    target.mYesRg = Utils.findRequiredViewAsType(source, R.id.yes_rg, "field 'mYesRg'", RadioButton.class);
    target.mNoRg = Utils.findRequiredViewAsType(source, R.id.no_rg, "field 'mNoRg'", RadioButton.class);
    target.mYesNoRg = Utils.findRequiredViewAsType(source, R.id.yes_no_rg, "field 'mYesNoRg'", RadioGroup.class);
    target.mWishHearNewsLl = Utils.findRequiredViewAsType(source, R.id.wish_hear_news_ll, "field 'mWishHearNewsLl'", LinearLayout.class);
    // CustomTextView comes from the app's own views package. The view at this id must be that
    // class for the cast check to pass, and so must the two CustomTextView bindings below.
    target.mPlacingOrderAcceptTv = Utils.findRequiredViewAsType(source, R.id.placing_order_accept_tv, "field 'mPlacingOrderAcceptTv'", CustomTextView.class);
    target.unsubscribeInfoView = Utils.findRequiredViewAsType(source, R.id.unsubscribe_info_view, "field 'unsubscribeInfoView'", LinearLayout.class);
    target.mGotItRl = Utils.findRequiredViewAsType(source, R.id.got_it_rl, "field 'mGotItRl'", RelativeLayout.class);
    target.mYouCanUnsubscribeTv = Utils.findRequiredViewAsType(source, R.id.you_can_unsubscribe_tv, "field 'mYouCanUnsubscribeTv'", CustomTextView.class);
    target.radioGroupWarningTv = Utils.findRequiredViewAsType(source, R.id.radio_group_warning_tv, "field 'radioGroupWarningTv'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are nulled.
    ContactInformationFragment target = this.target;
    // A second call finds null here and throws, so each binding can be released only once. For
    // example, constructing, unbinding, then unbinding again ends in IllegalStateException with no
    // fields touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fragment's fields, so this binding stops referring to the fragment.
    this.target = null;

    // Every field set in the constructor is nulled here, in the same order. A field added to the
    // constructor needs a matching line here, or the fragment keeps that view after unbind.
    target.mDeliveryAddressTitleTv = null;
    target.mDeliveryAddressNameTv = null;
    target.mDeliveryAddressNameEt = null;
    target.mNameWarningTv = null;
    target.mDeliveryAddressAddressTv = null;
    target.mDeliveryAddressCheckedIcon = null;
    target.mDeliveryZoneAddressEt = null;
    target.mAddressWarningTv = null;
    target.mDeliveryAddressFloorLabelTv = null;
    target.mDeliveryAddressFloorEt = null;
    target.mDeliveryAddressTelephoneLabelTv = null;
    target.mDeliveryAddressTelephoneEt = null;
    target.mTelephoneWarningTv = null;
    target.mAddressFarAwayWarning = null;
    target.mDeliveryAddressMaximumDistance = null;
    target.mDeliveryAddressYourDistance = null;
    target.mWarningMessageOpenClose = null;
    target.mDistanceInfoLL = null;
    target.mWarningLl = null;
    target.mZoneBaseLl = null;
    target.mDeliveryAddressAddressPostcodeModeTv = null;
    target.mDeliveryAddressPostcodeModeEt = null;
    target.mAddressPostcodeModeLl = null;
    target.mDeliveryAddressPostcodeTv = null;
    target.mDeliveryAddressPostcodeEt = null;
    target.mDeliveryAddressTelephonePostcodeModeTv = null;
    target.mDeliveryAddressTelephonePostcodeModeEt = null;
    target.mPostcodeBaseLl = null;
    target.mDeliveryAddressProgressBar = null;
    target.mDeliveryAddressValidateTv = null;
    target.mSurnameLl = null;
    target.mDeliveryAddressSurnameTv = null;
    target.mDeliveryAddressSurnameEt = null;
    target.mSurnameWarningTv = null;
    target.mEmailTv = null;
    target.mEmailEt = null;
    target.mEmailWarningTv = null;
    target.mEmailLl = null;
    target.mPhoneTv = null;
    target.mPhoneEt = null;
    target.mPhoneWarningTv = null;
    target.mPhoneLl = null;
    target.mYesRg = null;
    target.mNoRg = null;
    target.mYesNoRg = null;
    target.mWishHearNewsLl = null;
    target.mPlacingOrderAcceptTv = null;
    target.unsubscribeInfoView = null;
    target.mGotItRl = null;
    target.mYouCanUnsubscribeTv = null;
    target.radioGroupWarningTv = null;
  }
}
