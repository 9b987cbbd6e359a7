package com.solretix.cardinalmobilesdk;

/**
 * Public entry point of the SDK. LassoManager compares its caller with this class's name to tell
 * the SDK's own calls from outside ones.
 */
public class Cardinal {

    private static Cardinal instance;

    private Cardinal() {
    }

    /**
     * Synchronized, so two threads calling it first at the same moment cannot create two
     * instances.
     */
    public static synchronized Cardinal getInstance() {
        if (instance == null) {
            instance = new Cardinal();
        }
        return instance;
    }
}
