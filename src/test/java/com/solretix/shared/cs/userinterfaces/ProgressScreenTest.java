/*
 * Checks that ProgressScreen shows a dialog on an activity and, once dismissed, keeps it up until
 * two seconds after it was shown. The first test moves startTime back so that dismiss closes the
 * dialog at once. The second test dismisses from a worker thread and advances the main looper's
 * clock.
 */
package com.solretix.shared.cs.userinterfaces;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressScreenTest {

    @Test
    public void showsWithoutStoredDirectoryServersAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressScreen screen = ProgressScreen.getInstance();

        screen.show(activity, "ds-1");
        // Idling runs the main looper's queued work before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // past the two seconds the screen stays up at least
        screen.startTime -= 2000;
        screen.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissFromAWorkerThreadKeepsTheScreenUpTwoSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressScreen screen = ProgressScreen.getInstance();
        screen.show(activity, "ds-1");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        Thread worker = new Thread(screen::dismiss);
        worker.start();
        // Joining first makes sure dismiss has run before the clock is advanced.
        worker.join();
        // At 1500 ms the dialog is still up; 600 ms more reaches 2100 ms, which is past the
        // two-second minimum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
    }
}
