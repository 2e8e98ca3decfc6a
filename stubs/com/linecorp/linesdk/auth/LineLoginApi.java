package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.api.LocalLineApiClient;

/**
 * Stand-in for the LINE SDK's LineLoginApi. There is no LINE app or login page: the Intent from
 * getLoginIntent already carries a successful login with the token "line-local-token" (valid for
 * 30 days), so handing that same Intent back as the RESULT_OK data logs the user in. A null
 * Intent reads as INTERNAL_ERROR; an Intent whose "line_response_code" extra holds another
 * LineApiResponseCode name (e.g. "CANCEL") reads as that code.
 */
public final class LineLoginApi {

    private static final String LOCAL_TOKEN = "line-local-token";
    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24L * 60L * 60L * 1000L;
    private static final String EXTRA_RESPONSE_CODE = "line_response_code";
    private static final String EXTRA_ACCESS_TOKEN = "line_access_token";
    private static final String EXTRA_EXPIRES_IN_MILLIS = "line_expires_in_millis";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent("com.linecorp.linesdk.auth.LOGIN");
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name());
        intent.putExtra(EXTRA_ACCESS_TOKEN, LOCAL_TOKEN);
        intent.putExtra(EXTRA_EXPIRES_IN_MILLIS, TOKEN_LIFETIME_MILLIS);
        return intent;
    }

    /**
     * A successful result also becomes the LINE client's current token.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_RESPONSE_CODE) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null);
        }
        LineAccessToken token = new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN),
                intent.getLongExtra(EXTRA_EXPIRES_IN_MILLIS, 0L));
        LocalLineApiClient.setCurrentToken(token);
        return new LineLoginResult(code, new LineCredential(token));
    }
}
