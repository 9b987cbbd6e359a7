package com.jalnetro.jalnetro.listeners;

/**
 * Called when a menu category header is tapped.
 */
public interface OnCategoryMenuPressed {
    /**
     * No category is passed, so the implementer must track which one was tapped.
     */
    void onCategoryPressed();
}
