package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken: holds the current token in memory (no disk
 * cache), and refreshes it locally without any network call.
 */
public final class AccessToken {

    private static final long TWO_MONTHS_MILLIS = 60L * 24L * 60L * 60L * 1000L;

    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Date mExpires;
    private final Date mLastRefresh;

    public AccessToken(String token, Date expires, Date lastRefresh) {
        mToken = token;
        mExpires = expires;
        mLastRefresh = lastRefresh;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    /**
     * Calls back at once: the current token comes back refreshed (last refresh now, expiry two
     * months on), or the refresh fails when no one is logged in.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken current = sCurrentAccessToken;
        if (current == null) {
            if (callback != null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            }
            return;
        }
        long now = System.currentTimeMillis();
        AccessToken refreshed = new AccessToken(current.getToken(), new Date(now + TWO_MONTHS_MILLIS), new Date(now));
        sCurrentAccessToken = refreshed;
        if (callback != null) {
            callback.OnTokenRefreshed(refreshed);
        }
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }

    public Date getLastRefresh() {
        return mLastRefresh;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
