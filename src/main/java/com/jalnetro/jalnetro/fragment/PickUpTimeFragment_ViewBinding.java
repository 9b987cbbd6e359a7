/*
 * Connects the six view fields of PickUpTimeFragment to views in the inflated layout and clears
 * them again on unbind.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

public class PickUpTimeFragment_ViewBinding implements Unbinder {
  private PickUpTimeFragment target;

  @UiThread
  public PickUpTimeFragment_ViewBinding(PickUpTimeFragment target, View source) {
    this.target = target;

    // Each lookup is required: findRequiredViewAsType throws when the id is missing or the view
    // has another type, naming the field in the message.
    target.chooseTimeTv = Utils.findRequiredViewAsType(source, R.id.choose_time_tv, "field 'chooseTimeTv'", TextView.class);
    target.chooseTimeLl = Utils.findRequiredViewAsType(source, R.id.choose_asap_time_ll, "field 'chooseTimeLl'", LinearLayout.class);
    target.chooseAsapCv = Utils.findRequiredViewAsType(source, R.id.choose_asap_cv, "field 'chooseAsapCv'", CardView.class);
    target.pickUpTimeTitle = Utils.findRequiredViewAsType(source, R.id.pick_up_time_title, "field 'pickUpTimeTitle'", TextView.class);
    target.pickUpTimePicker = Utils.findRequiredViewAsType(source, R.id.pick_up_time_picker, "field 'pickUpTimePicker'", TimePicker.class);
    target.pickUpTimeSelectTv = Utils.findRequiredViewAsType(source, R.id.pick_up_time_select_tv, "field 'pickUpTimeSelectTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpTimeFragment target = this.target;
    // A second unbind throws; target is cleared before the fields are nulled, so the fragment
    // keeps no views after this call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseTimeTv = null;
    target.chooseTimeLl = null;
    target.chooseAsapCv = null;
    target.pickUpTimeTitle = null;
    target.pickUpTimePicker = null;
    target.pickUpTimeSelectTv = null;
  }
}
