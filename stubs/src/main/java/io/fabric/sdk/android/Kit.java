/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not used by this build).
 * Plain crash-reporting stand-in: the base type of what Fabric.with accepts.
 */
package io.fabric.sdk.android;

/**
 * No abstract methods here, unlike the real Kit, which subclasses must implement.
 */
public abstract class Kit {
}
