package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Stand-in for the LINE SDK's API client implementation. There is no LINE server: the current
 * token lives in memory (set by LineLoginApi.getLoginResultFromIntent on a successful login),
 * logout clears it, and refreshAccessToken issues a new local token valid for 30 days.
 */
public class LocalLineApiClient implements LineApiClient {

    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24L * 60L * 60L * 1000L;

    private static volatile LineAccessToken sCurrentToken;

    public static void setCurrentToken(LineAccessToken token) {
        sCurrentToken = token;
    }

    @Override
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = sCurrentToken;
        if (token == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, token);
    }

    @Override
    public LineApiResponse<?> logout() {
        sCurrentToken = null;
        return new LineApiResponse<Object>(LineApiResponseCode.SUCCESS, null);
    }

    @Override
    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        LineAccessToken token = sCurrentToken;
        if (token == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineAccessToken refreshed = new LineAccessToken(token.getAccessToken(), TOKEN_LIFETIME_MILLIS);
        sCurrentToken = refreshed;
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, refreshed);
    }
}
