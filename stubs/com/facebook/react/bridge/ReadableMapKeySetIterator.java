package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMapKeySetIterator: walks the keys of a ReadableMap.
 */
public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
