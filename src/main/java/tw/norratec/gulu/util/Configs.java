/*
 * Holds the app's shared constants: server addresses derived from one host value,
 * SharedPreferences and Bundle key names, time spans in seconds, and groups of runtime permissions
 * requested together. The host-derived strings are mutable statics filled once when the class
 * loads. Every other key is a final constant, so renaming one changes which stored value or extra
 * the code reads.
 */
package tw.norratec.gulu.util;

import android.Manifest;

/**
 * Only static members are shown, and all callers read them directly from the class.
 */
public class Configs {

    // Host settings. They are plain (non-final) statics read from the "gulu.host" system property,
    // so the start script and the tests point the app at the replacement server on this machine.
    public static String GULU_HOST = System.getProperty("gulu.host", "http://127.0.0.1:8080");
    /**
     * Built once during class initialisation, so this and every GULU_HOST-based URL below keep the
     * host seen at that moment. Assigning GULU_HOST later updates none of them unless each is
     * reassigned too.
     */
    public static String API_HOST = GULU_HOST + "/";
    /**
     * Built the same way as API_HOST, so the two are equal strings ending in a slash.
     */
    public static String GOOGLE_API = GULU_HOST + "/";
    public static String GULU_FB = GULU_HOST + "/facebook";
    public static String GULU_IG = GULU_HOST + "/instagram";
    /**
     * A fixed literal, not derived from GULU_HOST, so it does not follow the gulu.host property.
     */
    public static String GULU_MAIL = "support@gulu.localhost";

    // Instagram OAuth (implicit flow in a WebView)
    public static String IG_OAUTH_BASE_URL = GULU_HOST + "/oauth/authorize";
    /**
     * Also fixed rather than host-derived. The OAuth flow's redirect check compares against this
     * exact string, independent of where GULU_HOST points.
     */
    public static String IG_REDIRECT_URI = "http://gulu.localhost/instagram/callback";
    /**
     * Final, unlike the host URLs above, so it cannot be reassigned at runtime.
     */
    public static final String IG_CLIENT_ID = "gulu_android";

    // Binding tutorials shown in a WebView
    public static String APP_BINDING_TUTORIAL_URL = GULU_HOST + "/tutorials/app";
    public static String FB_BINDING_TUTORIAL_URL = GULU_HOST + "/tutorials/facebook";
    public static String IG_BINDING_TUTORIAL_URL = GULU_HOST + "/tutorials/instagram";
    public static String LINE_BINDING_TUTORIAL_URL = GULU_HOST + "/tutorials/line";

    /**
     * Value sent as the Accept header on API requests.
     */
    public static final String API_ACCEPT_HEADER = "application/json";

    // Shared preferences file
    public static final String PREF_FILE_NAME = "gulu_prefs";

    // Credentials: pref keys, and also the keys of the POST /auth/* answer
    public static final String GULU_IDENTITY = "identity";
    public static final String GULU_AUTHORIZATION = "authorization";

    // Signed-in user
    public static final String GULU_ME_ID = "gulu_me_id";
    public static final String GULU_ME_NAME = "gulu_me_name";
    public static final String GULU_ME_PHOTO_URL = "gulu_me_photo_url";
    public static final String IS_BLOGGER = "is_blogger";

    // Social accounts
    public static final String FB_BINDING_STATUS = "fb_binding_status";
    public static final String IG_BINDING_STATUS = "ig_binding_status";
    public static final String LINE_BINDING_STATUS = "line_binding_status";
    public static final String FB_LAST_REFRESH_TIME = "fb_last_refresh_time";
    public static final String LINE_LAST_REFRESH_TIME = "line_last_refresh_time";
    /**
     * The permissions requested from Facebook at login.
     */
    public static final String[] FB_LOGIN_PERMISSIONS = {"public_profile", "email"};

    // Settings (also the keys of PUT /settings)
    public static final String PUBLIC_ACCOUNT = "is_public";
    public static final String RECEIVE_NOTIFICATIONS = "receive_notifications";
    public static final String NEW_NOTIFICATION = "new_notification";

    // App state
    public static final String TUTORIALS_VIEWED = "tutorials_viewed";
    public static final String ANNOUNCEMENT_UPDATED_AT = "announcement_updated_at";
    public static final String META_VERSION = "meta_version";
    public static final String MISC_CHECKED_AT = "misc_checked_at";
    public static final String IS_FIRST_TIME_TO_RECOMMEND = "is_first_time_to_recommend";

    // Recommend filter
    public static final String BUNDLE_KEY_FILTER = "bundle_key_filter";
    public static final String SELECTED_PLACE_TYPE = "selected_place_type";
    public static final String SELECTED_PLACE_ID = "selected_place_id";
    public static final String SELECTED_RADIUS_ID = "selected_radius_id";
    public static final String SELECTED_CATEGORY_ID = "selected_category_id";
    public static final String SELECTED_PRICE_RANGE_ID = "selected_price_range_id";
    public static final String FILTER_SELF_DEFINED_PLACE_LATITUDE = "filter_self_defined_place_latitude";
    public static final String FILTER_SELF_DEFINED_PLACE_LONGITUDE = "filter_self_defined_place_longitude";
    /**
     * The category id that means no category restriction in the recommend filter.
     */
    public static final int FILTER_CATEGORIES_ANY_ID = 0;

    // User location
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_LATITUDE = "user_latitude";
    public static final String USER_LONGITUDE = "user_longitude";
    public static final String TIMESTAMP = "timestamp";

    // Search filter
    public static final String SEARCH_ADDRESS = "search_address";
    public static final String SEARCH_LATITUDE = "search_latitude";
    public static final String SEARCH_LONGITUDE = "search_longitude";
    public static final String SEARCH_SELECTED_PLACE_TYPE = "search_selected_place_type";
    public static final String SEARCH_SELECTED_PLACE_ID = "search_selected_place_id";

    // Time spans in seconds
    public static final long DAY_IN_SECS = 86400L;
    /**
     * Half of DAY_IN_SECS: 86400 / 2 = 43200.
     */
    public static final long HALF_DAY_IN_SECS = 43200L;
    /**
     * Evaluated as long arithmetic: 60 × 86400 = 5,184,000 seconds, about sixty days.
     */
    public static final long TWO_MONTH_IN_SECS = 60L * 86400L;

    // Runtime permissions
    public static final String[] LOCATE_PERMISSIONS_CONTACT = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Storage write permission is requested with the camera so a captured photo can be saved.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * A one-element array, so it can be passed to the same permission-request calls as the groups
     * above.
     */
    public static final String[] READ_EXTERNAL_STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
