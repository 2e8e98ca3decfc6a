package com.facebook.accountkit;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Stand-in for Facebook Account Kit's AccountKit entry point. There is no phone-number screen:
 * getLoginIntent gives an Intent that already carries, under "account_kit_log_in_result", a
 * successful AccountKitLoginResult with the token "accountkit-local-token" (last refresh now).
 * Whoever starts it with startActivityForResult gets that Intent back as the RESULT_OK data.
 */
public final class AccountKit {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    private static final String LOCAL_TOKEN = "accountkit-local-token";

    private AccountKit() {
    }

    public static Intent getLoginIntent(Context context) {
        Intent intent = new Intent("com.facebook.accountkit.LOGIN");
        intent.setPackage(context.getPackageName());
        intent.putExtra(RESULT_KEY,
                new AccountKitLoginResultImpl(new AccessToken(LOCAL_TOKEN, new Date()), null, false));
        return intent;
    }

    /**
     * No Account Kit session is kept, so there is nothing to clear.
     */
    public static void logOut() {
    }
}
