package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager: the base of native views exposed to JavaScript. The
 * app registers none.
 */
public abstract class ViewManager {

    public abstract String getName();
}
