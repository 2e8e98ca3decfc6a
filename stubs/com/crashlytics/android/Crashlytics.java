package com.crashlytics.android;

/**
 * Stand-in for Crashlytics: no crash reports are sent, so the user tags go nowhere.
 */
public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }
}
