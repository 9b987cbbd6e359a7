package com.jalnetro.jalnetro.listeners;

/**
 * Called when an addon of a select-one group is picked; alreadyShowed is true on the first pick in the group.
 */
public interface OnSelectOneAddonClickListener {
    void onClick(int priceLevelPosition, boolean alreadyShowed);
}
