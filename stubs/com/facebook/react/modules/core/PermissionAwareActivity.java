package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's PermissionAwareActivity: an activity that can request permissions
 * on behalf of JavaScript and report the result to a listener.
 */
public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
