// Plain stand-in for the SDK's telemetry ("LASSO") sender: it keeps what it is given and sends
// nothing anywhere.
package com.solretix.shared.cs.session;

import android.content.Context;

import org.json.JSONObject;

public class LassoSender {

    private Context context;
    private JSONObject settings;
    private ProcessorSession session;

    public void start(Context context, JSONObject settings) {
        this.context = context;
        this.settings = settings;
    }

    public void setSession(ProcessorSession session) {
        this.session = session;
    }
}
