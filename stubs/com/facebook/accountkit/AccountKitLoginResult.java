package com.facebook.accountkit;

import android.os.Parcelable;

/**
 * Stand-in for Facebook Account Kit's AccountKitLoginResult: the outcome of a phone login, read
 * from the result Intent's "account_kit_log_in_result" extra.
 */
public interface AccountKitLoginResult extends Parcelable {

    AccessToken getAccessToken();

    AccountKitError getError();

    boolean wasCancelled();
}
