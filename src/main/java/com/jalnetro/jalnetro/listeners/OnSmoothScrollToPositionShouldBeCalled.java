package com.jalnetro.jalnetro.listeners;

/**
 * Asks the addon dialog to scroll its list to the last row.
 */
public interface OnSmoothScrollToPositionShouldBeCalled {
    /**
     * No position is passed, so the implementer finds its own last row.
     */
    void scrollToLastItem();
}
