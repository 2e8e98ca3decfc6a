package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's LoginManager. No Facebook screen is shown: a login succeeds at
 * once with the local token "facebook-local-token" (expires two months from now, last refresh
 * now). As after the real login screen, the result comes back on the main looper through the
 * calling fragment's onActivityResult(Login request code, RESULT_OK, data); the fragment passes it
 * to the CallbackManager, whose registered callback sets the current AccessToken and gets the
 * LoginResult. RESULT_CANCELED there gives onCancel, any other result onError.
 */
public class LoginManager {

    private static final String LOCAL_TOKEN = "facebook-local-token";
    private static final long TWO_MONTHS_MILLIS = 60L * 24L * 60L * 60L * 1000L;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_EXPIRES = "com.facebook.login.expires";
    private static final String EXTRA_LAST_REFRESH = "com.facebook.login.last_refresh";

    private static LoginManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        long now = System.currentTimeMillis();
        final Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, LOCAL_TOKEN);
        data.putExtra(EXTRA_EXPIRES, now + TWO_MONTHS_MILLIS);
        data.putExtra(EXTRA_LAST_REFRESH, now);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                            Activity.RESULT_OK, data);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliverResult(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
            callback.onError(new FacebookException("Facebook login failed"));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    new Date(data.getLongExtra(EXTRA_EXPIRES, 0L)),
                    new Date(data.getLongExtra(EXTRA_LAST_REFRESH, 0L)));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }
}
