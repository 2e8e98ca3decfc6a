package com.facebook.infer.annotation;

/**
 * Stand-in for the Infer annotations' Assertions: only the null check the app calls.
 */
public class Assertions {

    private Assertions() {
    }

    /**
     * Returns the object itself, or throws AssertionError when it is null.
     */
    public static <T> T assertNotNull(T object) {
        if (object == null) {
            throw new AssertionError();
        }
        return object;
    }
}
