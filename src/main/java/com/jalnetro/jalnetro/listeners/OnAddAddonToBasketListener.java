package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.MenuAddonBean;

import java.util.ArrayList;

/**
 * Called when the addon dialog adds its item, with the chosen addons, to the basket.
 */
public interface OnAddAddonToBasketListener {
    /**
     * These are addon objects, unlike the integer ids stored in Item.addons.
     */
    void onAddItemAndAddonsToBasket(ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons);
}
