package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's IllegalViewOperationException: an unchecked error in a view
 * operation requested by JavaScript.
 */
public class IllegalViewOperationException extends RuntimeException {

    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
