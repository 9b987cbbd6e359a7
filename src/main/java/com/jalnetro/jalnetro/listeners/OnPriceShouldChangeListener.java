package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.MenuAddonBean;

import java.util.ArrayList;

/**
 * Called when the addon choice changes, with the addons selected so far.
 */
public interface OnPriceShouldChangeListener {
    /**
     * No amount is passed, so the listener computes the new price itself.
     */
    void onPriceChanged(ArrayList<MenuAddonBean.MenuAddonItem> selectedAddons);
}
