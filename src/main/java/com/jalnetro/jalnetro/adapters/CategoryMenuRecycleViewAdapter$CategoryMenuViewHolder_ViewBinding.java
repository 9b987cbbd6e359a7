/*
 * Fills the view fields of a CategoryMenuViewHolder from a source view and clears them again on
 * unbind. The constructor looks up each id with Utils.findRequiredViewAsType, which throws if a
 * view is missing or has another type, naming the quoted field in the message. unbind works once:
 * it nulls target first, so a second call throws IllegalStateException.
 */
package com.jalnetro.jalnetro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class CategoryMenuRecycleViewAdapter$CategoryMenuViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind, then null; that null is what marks the bindings as
   * cleared.
   */
  private CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target;

  @UiThread
  public CategoryMenuRecycleViewAdapter$CategoryMenuViewHolder_ViewBinding(
      CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target, View source) {
    this.target = target;

    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name_title, "field 'categoryName'", CustomTextView.class);
    target.dropdownState = Utils.findRequiredViewAsType(source, R.id.state_dropdown_icon, "field 'dropdownState'", ImageView.class);
    target.menuItemsRecycleView = Utils.findRequiredViewAsType(source, R.id.menu_item_rv, "field 'menuItemsRecycleView'", RecyclerView.class);
    target.mDiscountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'mDiscountTv'", CustomTextView.class);
    target.mCategoryDiscount = Utils.findRequiredViewAsType(source, R.id.category_discount, "field 'mCategoryDiscount'", LinearLayout.class);
    target.mItemsCountTv = Utils.findRequiredViewAsType(source, R.id.items_count_tv, "field 'mItemsCountTv'", CustomTextView.class);
    target.mCategoryNameLl = Utils.findRequiredViewAsType(source, R.id.category_name_ll, "field 'mCategoryNameLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryMenuRecycleViewAdapter.CategoryMenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the holder no longer references the
    // views after unbinding.
    target.categoryName = null;
    target.dropdownState = null;
    target.menuItemsRecycleView = null;
    target.mDiscountTv = null;
    target.mCategoryDiscount = null;
    target.mItemsCountTv = null;
    target.mCategoryNameLl = null;
  }
}
