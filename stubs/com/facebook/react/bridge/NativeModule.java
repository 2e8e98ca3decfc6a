package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a Java module reachable from JavaScript under its
 * name.
 */
public interface NativeModule {

    String getName();
}
