package com.jalnetro.jalnetro.other;

/**
 * State of the screenshot (screen-grab) demo mode.
 */
public class DemoUtils {

    /**
     * Dishes put in the basket automatically by the demo.
     */
    public static int SELECTED_DISHES_NUMBER = 0;
}
