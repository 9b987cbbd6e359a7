package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.HashSet;
import java.util.List;

/**
 * Row helpers shared by the menu list adapters.
 */
public class AdapterTools {

    /**
     * Shows the minus button and the "Nx" quantity only while the item is ordered, and keeps the
     * item's id in orderedIds exactly while any unit of it is ordered. The quantity shown is the
     * one ordered with these addons, or the item's whole quantity when useTotalQuantity is set.
     */
    public static void showMinusAndQuantity(MenuItemBean item, ImageView minus, TextView quantityTv,
                                            HashSet<Long> orderedIds, List<MenuAddonBean.MenuAddonItem> addons,
                                            boolean useTotalQuantity) {
        // Without useTotalQuantity, units ordered with other addons are not counted, so the row
        // can show nothing while the item is in the basket.
        int quantity = useTotalQuantity ? item.getQuantity() : item.getQuantityForOrderedAddons(addons);
        if (quantity > 0) {
            quantityTv.setText(quantityTv.getContext().getString(R.string.number_of_items_sign, String.valueOf(quantity)));
            quantityTv.setVisibility(View.VISIBLE);
            minus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout from shifting when the count
            // appears.
            quantityTv.setVisibility(View.INVISIBLE);
            minus.setVisibility(View.INVISIBLE);
        }

        // This always uses the whole quantity, so the id stays while any addon choice is ordered.
        if (item.getQuantity() > 0) {
            orderedIds.add(item.getRestaurantMenuItemId());
        } else {
            orderedIds.remove(item.getRestaurantMenuItemId());
        }
    }
}
