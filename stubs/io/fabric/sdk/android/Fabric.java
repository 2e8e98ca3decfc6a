package io.fabric.sdk.android;

/**
 * Stand-in for Fabric. Nothing here initialises it, so it always reports not initialised.
 */
public final class Fabric {

    private Fabric() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
