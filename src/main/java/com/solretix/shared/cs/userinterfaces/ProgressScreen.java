/*
 * Shows one app-wide full-screen progress dialog and enforces a minimum display time before it
 * closes. show builds the dialog only if none is showing. It loads a directory server logo from
 * the JSON configuration stored in shared preferences, wires the cancel button and records
 * startTime. dismiss reads startTime and the cancelled flag to delay closing until at least 2000
 * ms have passed, unless the user cancelled. Because the instance is a singleton, dialog,
 * startTime and cancelled carry over between sessions, and dismiss does nothing unless show has
 * put a dialog on screen.
 */
package com.solretix.shared.cs.userinterfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.emvco.events.ThreeDSEvent;
import com.solretix.emvco.events.ThreeDSEventPublisher;
import com.solretix.shared.cs.utils.ThreeDSStrings;
import com.solretix.shared.cs.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressScreen {
    @SuppressLint("StaticFieldLeak")
    private static ProgressScreen instance;

    /**
     * Null until the first show, then replaced by each show that finds no dialog on screen.
     */
    private Dialog dialog;

    private String logTag = ProgressScreen.class.getSimpleName();
    private Logger logger = Logger.getInstance();
    private TextView cancelButton;
    public long startTime;
    private boolean cancelled = false;

    /**
     * Lazily creates the single instance; the synchronized method and inner block both lock on
     * ProgressScreen.class.
     */
    public static synchronized ProgressScreen getInstance() {
        ProgressScreen progressScreen;
        synchronized (ProgressScreen.class) {
            if (instance == null) {
                instance = new ProgressScreen();
            }
            progressScreen = instance;
        }
        return progressScreen;
    }

    /**
     * Reads the stored directory server configuration and, when the entry for directoryServerId
     * has a non-blank image URL, starts loading it into imageView.
     */
    private void loadDirectoryServerImage(ImageView imageView, Activity activity, String directoryServerId) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("com.solretix.cardinalmobilesdkcmsdk", Context.MODE_PRIVATE);
        // With nothing stored, parsing the default throws JSONException, which is caught below, so
        // no image loads.
        String configuration = sharedPreferences.getString("dsConfigurationString", "");
        try {
            // Any missing level, including an unknown directoryServerId, throws JSONException
            // instead of returning null.
            JSONObject directoryServer = new JSONObject(configuration).getJSONObject("dsConfigurations").getJSONObject("directoryServers").getJSONObject(directoryServerId);
            if (directoryServer != null) {
                String imageUrl = new DirectoryServerImage(directoryServer.optString("imageUrl")).getUrl(activity.getApplicationContext());
                // A null or whitespace-only URL is skipped, leaving the image view as the layout
                // defines it.
                if (imageUrl != null && imageUrl.trim().length() > 0) {
                    new ImageDownloadTask(imageView, imageUrl).execute();
                }
            }
        } catch (JSONException e) {
            // A configuration error is only printed, so the dialog still opens without the logo.
            e.printStackTrace();
        }
    }

    private void bindCancelListener() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting this flag makes a later dismiss close the dialog with no minimum delay.
                ProgressScreen.this.cancelled = true;
                ThreeDSEventPublisher.getInstance().publish(ThreeDSStrings.ERROR_TYPE_CANCEL, new ThreeDSEvent());
            }
        });
    }

    public void show(Activity activity, String directoryServerId) {
        // A second call while the dialog is showing changes nothing, so startTime keeps the first
        // show's time.
        if (!(this.dialog != null && this.dialog.isShowing())) {
            this.dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            this.dialog.setContentView(R.layout.progress_view);
            ImageView imageView = this.dialog.findViewById(R.id.imageView);
            this.cancelButton = this.dialog.findViewById(R.id.toolbarButton);
            loadDirectoryServerImage(imageView, activity, directoryServerId);
            bindCancelListener();
            // Cleared because the singleton may still hold true from a cancelled earlier session.
            this.cancelled = false;
            // dismiss measures the two-second minimum from this moment.
            this.startTime = System.currentTimeMillis();
            // Showing is posted to the activity's UI thread, since show may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressScreen.this.dialog.show();
                    ProgressScreen.this.logger.logInfo(ProgressScreen.this.logTag, "dialog started");
                }
            });
        }
    }

    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            // For example, dismissing 500 ms after show waits the remaining 1500 ms.
            long elapsed = System.currentTimeMillis() - this.startTime;
            // Stays 0 when the user cancelled or at least 2000 ms have passed, so the dialog
            // closes at the next loop pass.
            long delay = 0;
            // keep the progress screen visible for at least two seconds unless cancelled
            if (elapsed < 2000 && !this.cancelled) {
                delay = 2000 - elapsed;
            }
            // Posted to the UI thread's Looper, so dismiss may be called from any thread and
            // blocks none.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again on firing because the dialog may have been closed or replaced
                    // during the delay.
                    if (ProgressScreen.this.dialog != null && ProgressScreen.this.dialog.isShowing()) {
                        ProgressScreen.this.dialog.dismiss();
                        ProgressScreen.this.logger.logInfo(ProgressScreen.this.logTag, "dialog dismissed");
                    }
                }
            }, delay);
        }
    }
}
