package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineAccessToken: a token string and how long it is valid for.
 */
public class LineAccessToken {

    private final String mAccessToken;
    private final long mExpiresInMillis;

    public LineAccessToken(String accessToken, long expiresInMillis) {
        mAccessToken = accessToken;
        mExpiresInMillis = expiresInMillis;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getExpiresInMillis() {
        return mExpiresInMillis;
    }
}
