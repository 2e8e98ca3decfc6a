package com.facebook.accountkit;

/**
 * Stand-in for Facebook Account Kit's AccountKitError.
 */
public final class AccountKitError {

    private final Type mErrorType;

    public AccountKitError(Type errorType) {
        mErrorType = errorType;
    }

    public Type getErrorType() {
        return mErrorType;
    }

    /**
     * This stub has only two error types, while Account Kit's enum has more, such as SERVER_ERROR.
     */
    public enum Type {
        NETWORK_CONNECTION_ERROR("A network error occurred"),
        INTERNAL_ERROR("An internal error occurred");

        private final String mMessage;

        Type(String message) {
            mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
