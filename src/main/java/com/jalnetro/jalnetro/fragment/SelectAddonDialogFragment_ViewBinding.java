/*
 * Binds the addon-selection fragment's view fields to the views in its inflated layout and clears
 * them again. The constructor looks up each id in the source view and assigns it to the matching
 * field. unbind nulls those same fields and the stored target, so it works only once per binding.
 */
package com.jalnetro.jalnetro.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class SelectAddonDialogFragment_ViewBinding implements Unbinder {
  private SelectAddonDialogFragment target;

  /**
   * Each lookup fails if the id is missing or the view has a different type, and the message names
   * the field. Binding therefore needs every listed id in the layout.
   */
  @UiThread
  public SelectAddonDialogFragment_ViewBinding(SelectAddonDialogFragment target, View source) {
    this.target = target;

    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'mCloseBtn'", ImageButton.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", CustomTextView.class);
    target.mItemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'mItemPrice'", CustomTextView.class);
    target.mItemDescription = Utils.findRequiredViewAsType(source, R.id.item_description, "field 'mItemDescription'", CustomTextView.class);
    target.mAddonsRv = Utils.findRequiredViewAsType(source, R.id.addons_rv, "field 'mAddonsRv'", RecyclerView.class);
    target.mMenuAddAddonsBtn = Utils.findRequiredViewAsType(source, R.id.menu_add_addons_btn, "field 'mMenuAddAddonsBtn'", RelativeLayout.class);
    target.mOpenCloseItemDescription = Utils.findRequiredViewAsType(source, R.id.open_close_item_description, "field 'mOpenCloseItemDescription'", CustomTextView.class);
    target.mAddonPriceFooter = Utils.findRequiredViewAsType(source, R.id.addon_price_footer, "field 'mAddonPriceFooter'", CustomTextView.class);
    target.mNextAddToBasketButton = Utils.findRequiredViewAsType(source, R.id.next_add_to_basket_button, "field 'mNextAddToBasketButton'", CustomTextView.class);
    target.mItemPriceWithoutDiscount = Utils.findRequiredViewAsType(source, R.id.item_price_without_discount, "field 'mItemPriceWithoutDiscount'", CustomTextView.class);
    target.counterTv = Utils.findRequiredViewAsType(source, R.id.counter_tv, "field 'counterTv'", CustomTextView.class);
  }

  /**
   * The target is cleared before the fields, so a second call throws IllegalStateException instead
   * of nulling fields again.
   */
  @Override
  @CallSuper
  public void unbind() {
    SelectAddonDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseBtn = null;
    target.mItemName = null;
    target.mItemPrice = null;
    target.mItemDescription = null;
    target.mAddonsRv = null;
    target.mMenuAddAddonsBtn = null;
    target.mOpenCloseItemDescription = null;
    target.mAddonPriceFooter = null;
    target.mNextAddToBasketButton = null;
    target.mItemPriceWithoutDiscount = null;
    target.counterTv = null;
  }
}
