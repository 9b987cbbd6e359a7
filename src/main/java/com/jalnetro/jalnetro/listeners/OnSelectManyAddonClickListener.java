package com.jalnetro.jalnetro.listeners;

/**
 * Called when an addon of a select-many group is checked or unchecked.
 */
public interface OnSelectManyAddonClickListener {
    /**
     * Only the flag is passed, with no addon and no checked state.
     */
    void onClick(boolean alreadyShowed);
}
