/*
 * Connects the eleven view fields of the addon row holder to views found by id in the row's
 * layout, and disconnects them again. The constructor resolves each field with
 * Utils.findRequiredViewAsType, which throws if a view with that id is missing or is not of the
 * expected type, so all the holder's fields are non-null once construction succeeds. unbind clears
 * the stored holder and nulls every field it set, and may be called only once per binding.
 */
package com.jalnetro.jalnetro.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class AddonsRecycleViewAdapter$AddonsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private AddonsRecycleViewAdapter.AddonsViewHolder target;

  @UiThread
  public AddonsRecycleViewAdapter$AddonsViewHolder_ViewBinding(AddonsRecycleViewAdapter.AddonsViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when a lookup fails.
    target.selectManyTitle = Utils.findRequiredViewAsType(source, R.id.addon_header_tv, "field 'selectManyTitle'", CustomTextView.class);
    target.selectOneAddonsRV = Utils.findRequiredViewAsType(source, R.id.select_one_addons_rv, "field 'selectOneAddonsRV'", RecyclerView.class);
    target.selectManyAddonsRV = Utils.findRequiredViewAsType(source, R.id.select_manny_addons_rv, "field 'selectManyAddonsRV'", RecyclerView.class);
    target.addonSelectOneTitleCv = Utils.findRequiredViewAsType(source, R.id.select_one_title_cv, "field 'addonSelectOneTitleCv'", CardView.class);
    target.addonSelectManyTitleCv = Utils.findRequiredViewAsType(source, R.id.select_many_ll, "field 'addonSelectManyTitleCv'", ConstraintLayout.class);
    target.addonSelectOneTitleLl = Utils.findRequiredViewAsType(source, R.id.select_one_title_ll, "field 'addonSelectOneTitleLl'", ConstraintLayout.class);
    target.selectOneHeaderName = Utils.findRequiredViewAsType(source, R.id.select_one_name, "field 'selectOneHeaderName'", CustomTextView.class);
    target.selectOneChoosedAddon = Utils.findRequiredViewAsType(source, R.id.select_one_choosed_addon_name, "field 'selectOneChoosedAddon'", CustomTextView.class);
    target.dropdownStateImage = Utils.findRequiredViewAsType(source, R.id.state_dropdown_icon, "field 'dropdownStateImage'", ImageView.class);
    target.dropdownSelectManyStateImage = Utils.findRequiredViewAsType(source, R.id.state_sm_dropdown_icon, "field 'dropdownSelectManyStateImage'", ImageView.class);
    target.smNumberOfSelectedItems = Utils.findRequiredViewAsType(source, R.id.sm_number_of_items_count, "field 'smNumberOfSelectedItems'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddonsRecycleViewAdapter.AddonsViewHolder target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are reset, so the binding stops holding the
    // holder before the rest of unbind runs.
    this.target = null;

    target.selectManyTitle = null;
    target.selectOneAddonsRV = null;
    target.selectManyAddonsRV = null;
    target.addonSelectOneTitleCv = null;
    target.addonSelectManyTitleCv = null;
    target.addonSelectOneTitleLl = null;
    target.selectOneHeaderName = null;
    target.selectOneChoosedAddon = null;
    target.dropdownStateImage = null;
    target.dropdownSelectManyStateImage = null;
    target.smNumberOfSelectedItems = null;
  }
}
