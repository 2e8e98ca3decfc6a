package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's PermissionListener: receives the result of a permission request
 * made for JavaScript. Returns true once it is done with requests.
 */
public interface PermissionListener {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
