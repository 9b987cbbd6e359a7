package com.jalnetro.jalnetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.stubs.backend.BackendServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: the back-end replacement on a free port of this machine, the
 * launcher activity, then MainActivity; finds views by their text, clicks, types, and waits for the
 * answers that come back from the io threads.
 */
public class AppDriver {

    /**
     * Static, so one server is shared by every test in the JVM.
     */
    private static BackendServer server;

    public MainActivity activity;
    /** Set by launch: pauses, stops and resumes the activity as leaving and coming back would. */
    public ActivityController<MainActivity> controller;

    /** Starts the back end once per JVM and points the app's base-URL setting at it. */
    public static BackendServer backend() {
        if (server == null) {
            try {
                // Port 0 takes any free port; the base URL reports the one chosen.
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set only on first start; later calls leave a property that a test changed as it is.
            System.setProperty("jalnetro.server", server.getBaseUrl());
        }
        return server;
    }

    /** From the launcher: splash, its customization request, then MainActivity with the start screen. */
    public static AppDriver launch() {
        return launch(null);
    }

    public static AppDriver launch(Intent extras) {
        backend();
        // The host installs no content provider of the manifest; Picasso's hands Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalnetro.jalnetro.com.squareup.picasso");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppDriver driver = new AppDriver();
        // A one-slot array so the lambda can hand back the started intent.
        Intent[] next = new Intent[1];
        // The splash starts MainActivity only after its own request is answered, so this waits on
        // real threads.
        driver.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, "MainActivity started");
        // Extras are added to the splash's intent, keeping what the splash put there.
        if (extras != null) next[0].putExtras(extras);
        driver.controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        driver.activity = driver.controller.get();
        driver.idle();
        return driver;
    }

    /** Runs the main looper, moving its clock by 100 ms a turn, until the condition holds (20 s real time at most). */
    public void waitUntil(BooleanSupplier condition, String what) {
        // The deadline is in real time, because the looper clock moves forward on every pass
        // whether or not anything happens.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            }
            // Runs the main-thread tasks due within the next 100 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives the io threads real time to post their answers to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever the last answer posted, so callers see its effect on screen.
        idle();
    }

    /** Lets answers that are on their way arrive: two seconds of looper time, half a second of real time. */
    public void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitForText(String text) {
        waitUntil(() -> findText(text) != null, "'" + text + "' on screen");
    }

    public Fragment screenFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    public <T extends Fragment> T waitForScreen(Class<T> type) {
        waitUntil(() -> type.isInstance(screenFragment()) && screenFragment().getView() != null, type.getSimpleName());
        return type.cast(screenFragment());
    }

    /** The first shown view whose text contains the given text. */
    public TextView findText(String text) {
        return findText(root(), text);
    }

    private TextView findText(View view, String text) {
        // A hidden view hides its whole subtree, so nothing below it is searched.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void click(String text) {
        waitForText(text);
        View view = findText(text);
        // Climbs to the nearest clickable ancestor; the click goes to the view its text belongs
        // to.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public void click(int id) {
        // The view must exist and be shown; a view in a hidden layout is not clicked.
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown(), "view " + id);
        activity.findViewById(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        waitUntil(() -> activity.findViewById(id) instanceof EditText, "field " + id);
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** The texts on screen, one per line, in layout order. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        // Empty before launch has set the activity, so a timeout message can still be built.
        if (activity != null) collect(root(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is listed by its hint, so the dump shows which field it is.
            if (text.length() == 0 && view instanceof EditText) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }
}
