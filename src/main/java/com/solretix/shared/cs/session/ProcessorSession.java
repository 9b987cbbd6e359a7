package com.solretix.shared.cs.session;

/**
 * The telemetry view of a core ProcessorSession: one session object serves both.
 */
public class ProcessorSession extends com.solretix.shared.cs.core.ProcessorSession {

    private boolean externalCaller;

    public void setExternalCaller(boolean externalCaller) {
        this.externalCaller = externalCaller;
    }
}
