package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableNativeMap: no native side here, so it is just a JavaOnlyMap.
 */
public class WritableNativeMap extends JavaOnlyMap {
}
