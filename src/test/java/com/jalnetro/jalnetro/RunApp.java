package com.jalnetro.jalnetro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (README): the back-end replacement, then the launcher activity
 * under Robolectric. Prints each screen's texts. Optional steps, separated by ';', drive it:
 * click:TEXT, type:ID_NAME=TEXT, wait:TEXT, back, drawer (opens the side menu). Not part of the
 * test run (its name has no Test).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        AppDriver app = AppDriver.launch();
        app.settle();
        System.out.println("== back end at " + AppDriver.backend().getBaseUrl());
        print("start", app);
        // With no steps, split yields one empty string, which the isEmpty check skips.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("click:")) {
                // 6 is the length of "click:", as 5 is of "wait:" and "type:".
                app.click(step.substring(6));
            } else if (step.startsWith("wait:")) {
                app.waitForText(step.substring(5));
            } else if (step.startsWith("type:")) {
                // The limit of 2 lets the text contain '='; a step without '=' throws on field[1].
                String[] field = step.substring(5).split("=", 2);
                app.type(app.activity.getResources().getIdentifier(field[0], "id", app.activity.getPackageName()), field[1]);
            } else if (step.equals("back")) {
                app.back();
            } else if (step.equals("drawer")) {
                app.activity.getDrawer().getDrawerLayout().openDrawer(app.activity.getDrawer().getSlider(), false);
            }
            app.settle();
            print(step, app);
        }
    }

    private static void print(String step, AppDriver app) {
        System.out.println("== " + step + " -> " + app.screenFragment().getClass().getSimpleName());
        System.out.print(app.screen());
    }
}
