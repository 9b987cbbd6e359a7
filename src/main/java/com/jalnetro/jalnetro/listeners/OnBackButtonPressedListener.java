package com.jalnetro.jalnetro.listeners;

/**
 * Implemented by every screen in MainActivity's list; MainActivity hands the back press to the current one.
 */
public interface OnBackButtonPressedListener {
    /**
     * Each screen chooses its own target; the login screen returns to the stored previous one.
     */
    void onBackButtonPressed();
}
