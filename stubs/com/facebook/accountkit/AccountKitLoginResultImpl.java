/*
 * Holds only a token, an error and a cancelled flag.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Stand-in for Facebook Account Kit's login result object. Tests can build an error or a
 * cancelled result with the public constructor and put it under AccountKit.RESULT_KEY.
 */
public final class AccountKitLoginResultImpl implements AccountKitLoginResult {

    public static final Parcelable.Creator<AccountKitLoginResultImpl> CREATOR =
            new Parcelable.Creator<AccountKitLoginResultImpl>() {
                @Override
                public AccountKitLoginResultImpl createFromParcel(Parcel source) {
                    // Reads fields in the order writeToParcel writes them: token flag, then string
                    // and refresh millis, error type ordinal or -1, cancelled flag; an error is
                    // rebuilt from its type alone.
                    AccessToken token = null;
                    if (source.readInt() == 1) {
                        token = new AccessToken(source.readString(), new Date(source.readLong()));
                    }
                    AccountKitError error = null;
                    int errorType = source.readInt();
                    if (errorType >= 0) {
                        error = new AccountKitError(AccountKitError.Type.values()[errorType]);
                    }
                    return new AccountKitLoginResultImpl(token, error, source.readInt() == 1);
                }

                @Override
                public AccountKitLoginResultImpl[] newArray(int size) {
                    return new AccountKitLoginResultImpl[size];
                }
            };

    private final AccessToken mAccessToken;
    private final AccountKitError mError;
    private final boolean mCancelled;

    public AccountKitLoginResultImpl(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        mAccessToken = accessToken;
        mError = error;
        mCancelled = cancelled;
    }

    @Override
    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public AccountKitError getError() {
        return mError;
    }

    @Override
    public boolean wasCancelled() {
        return mCancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mAccessToken != null) {
            dest.writeInt(1);
            dest.writeString(mAccessToken.getToken());
            dest.writeLong(mAccessToken.getLastRefresh().getTime());
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(mError != null ? mError.getErrorType().ordinal() : -1);
        dest.writeInt(mCancelled ? 1 : 0);
    }
}
