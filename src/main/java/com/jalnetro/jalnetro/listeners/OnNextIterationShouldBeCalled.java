package com.jalnetro.jalnetro.listeners;

/**
 * Asks the addon dialog to show the next group of addons.
 */
public interface OnNextIterationShouldBeCalled {
    /**
     * No group is passed, so the implementer keeps its own position.
     */
    void callNextIteration();
}
