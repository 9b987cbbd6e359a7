package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

/**
 * Called when a row of the address search results or history is tapped.
 */
public interface OnAddressesSelectedListener {
    /**
     * Search results and history both pass the same bean type.
     */
    void onAddressesSelected(UserAddressesBean bean);
}
