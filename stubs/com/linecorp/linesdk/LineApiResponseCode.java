package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineApiResponseCode. INTERNAL_ERROR is what the stand-in client
 * answers when no one is logged in, or when a login result Intent is missing.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
