/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not used by this build).
 * Plain crash-reporting stand-in: with() starts nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /**
     * The context and kits are ignored here, unlike the real Fabric.with, which initializes each
     * kit given.
     */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
