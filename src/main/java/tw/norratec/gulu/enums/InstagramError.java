/*
 * Links each Instagram login failure to a string resource id, so its text can be fetched from the
 * error through getDescriptionResId.
 */
package tw.norratec.gulu.enums;

import tw.norratec.gulu.R;

public enum InstagramError {

    cancel(R.string.ig_login_cancel),
    requestUrlNotFound(R.string.ig_request_url_not_found),
    accessTokenNotFound(R.string.ig_access_token_not_found),
    userAccessDenied(R.string.ig_user_access_denied),
    unknown(R.string.ig_unknown_error);

    private int descriptionResId;

    InstagramError(int resId) {
        this.descriptionResId = resId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
