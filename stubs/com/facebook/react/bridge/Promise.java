package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise: the JavaScript promise a @ReactMethod settles.
 */
public interface Promise {

    void resolve(Object value);

    void reject(String code, Throwable e);
}
