package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

/**
 * Stand-in for the LINE SDK's LineApiClient: the logged-in user's token.
 */
public interface LineApiClient {

    LineApiResponse<LineAccessToken> getCurrentAccessToken();

    LineApiResponse<?> logout();

    LineApiResponse<LineAccessToken> refreshAccessToken();
}
