/*
 * Fills the seven view fields of a menu item row holder with views found by id under a given root
 * view, and clears them again on unbind. The constructor finds each field with a required lookup
 * whose description string names the field if the view is missing, and it checks the view type for
 * every field except the plain View one. unbind drops its own target reference before nulling the
 * fields, so a second call throws instead of quietly doing nothing.
 */
package com.jalnetro.jalnetro.adapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomTextView;

public class MenuItemRecycleViewAdapter$MenuItemViewHolder_ViewBinding implements Unbinder {
    private MenuItemRecycleViewAdapter.MenuItemViewHolder target;

    @UiThread
    public MenuItemRecycleViewAdapter$MenuItemViewHolder_ViewBinding(MenuItemRecycleViewAdapter.MenuItemViewHolder target, View source) {
        this.target = target;

        target.mMenuItemName = Utils.findRequiredViewAsType(source, R.id.menu_item_name, "field 'mMenuItemName'", CustomTextView.class);
        target.mMenuItemPrice = Utils.findRequiredViewAsType(source, R.id.menu_item_price, "field 'mMenuItemPrice'", CustomTextView.class);
        target.mMenuItemDescription = Utils.findRequiredViewAsType(source, R.id.menu_item_description, "field 'mMenuItemDescription'", CustomTextView.class);
        target.mMenuItemLayout = Utils.findRequiredViewAsType(source, R.id.menu_item_layout, "field 'mMenuItemLayout'", LinearLayout.class);
        // mMenuItemSelectedView is typed as plain View, so the untyped lookup is used and no type
        // check takes place.
        target.mMenuItemSelectedView = Utils.findRequiredView(source, R.id.menu_item_selected_view, "field 'mMenuItemSelectedView'");
        target.mItemPriceWithDiscount = Utils.findRequiredViewAsType(source, R.id.item_price_with_discount, "field 'mItemPriceWithDiscount'", CustomTextView.class);
        target.mItemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'mItemQuantity'", CustomTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MenuItemRecycleViewAdapter.MenuItemViewHolder target = this.target;
        // A null target means unbind already ran. This guard makes repeated unbinding an error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMenuItemName = null;
        target.mMenuItemPrice = null;
        target.mMenuItemDescription = null;
        target.mMenuItemLayout = null;
        target.mMenuItemSelectedView = null;
        target.mItemPriceWithDiscount = null;
        target.mItemQuantity = null;
    }
}
