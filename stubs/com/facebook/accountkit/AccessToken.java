/*
 * Carries only the token text and last-refresh time.
 */
package com.facebook.accountkit;

import java.util.Date;

/**
 * Stand-in for Facebook Account Kit's AccessToken.
 */
public final class AccessToken {

    private final String mToken;
    private final Date mLastRefresh;

    public AccessToken(String token, Date lastRefresh) {
        mToken = token;
        mLastRefresh = lastRefresh;
    }

    public String getToken() {
        return mToken;
    }

    public Date getLastRefresh() {
        return mLastRefresh;
    }
}
