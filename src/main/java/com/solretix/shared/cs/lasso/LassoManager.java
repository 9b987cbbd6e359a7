/*
 * Keeps one process-wide manager that starts the shared LassoSender and then attaches a session
 * marking whether the caller is external. start stores the given context, passes the optional
 * settings to the sender and only then runs the caller check, which gives the sender a new
 * ProcessorSession on each start. The sender is static and shared by every caller, and
 * getLassoSettings returns the manager's own ProcessorSession, which start leaves unchanged.
 */
package com.solretix.shared.cs.lasso;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solretix.cardinalmobilesdk.Cardinal;
import com.solretix.shared.cs.session.LassoSender;
import com.solretix.shared.cs.session.ProcessorSession;
import com.solretix.shared.cs.utils.Logger;

import org.json.JSONObject;

public class LassoManager {
    private static final String TAG = "LassoManager";

    private static LassoSender lassoSender = new LassoSender();
    private ProcessorSession lassoSettings = new ProcessorSession();
    /**
     * The singleton holds a Context in its public field, which is why the lint warning for static
     * context leaks is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static LassoManager instance;

    private Logger logger = Logger.getInstance();

    public Context context;

    /**
     * Lazily creates the single instance; the synchronized modifier keeps two threads from
     * creating separate managers.
     */
    public static synchronized LassoManager getInstance() {
        if (instance == null)
            instance = new LassoManager();
        return instance;
    }

    // Flags the session as external unless the direct caller is the Cardinal SDK class
    private void verifyCallerClass() {
        try {
            ProcessorSession settings = new ProcessorSession();

            // Index 0 of a fresh stack trace is this method itself, so index 1 is the method that
            // called verifyCallerClass.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String className = stackTraceElements[1].getClassName();


            if (className.equals(Cardinal.getInstance().getClass().getName()))
                settings.setExternalCaller(false);
            else
                settings.setExternalCaller(true);

            // Replaces the sender's session on every call, so only the most recent start decides
            // the external-caller flag.
            lassoSender.setSession(settings);

        } catch (Exception e) {
            // A failure is only logged, and the sender keeps whatever session it had before.
            logger.logException(TAG, "Verifying caller class name", e);
        }

    }

    public void start(Context context) {
        start(context, null);
    }

    /**
     * The caller check runs after the sender has started, so the sender is already running when
     * its session is replaced.
     */
    public void start(Context context, JSONObject settings) {
        logger.logInfo("LASSOEvent", "LASSO started");
        this.context = context;
        lassoSender.start(context, settings);
        verifyCallerClass();
    }

    public LassoSender getLassoSender() {
        return lassoSender;
    }

    public ProcessorSession getLassoSettings() {
        return lassoSettings;
    }
}
