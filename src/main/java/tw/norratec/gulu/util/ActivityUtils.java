package tw.norratec.gulu.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.ui.activity.CreateActivity;

/**
 * Starts other screens: the record editor, system settings pages and outside apps. The request
 * codes are the ones the callers check in onActivityResult: 1111 app settings (BaseActivity,
 * PickPhotosFragment, EditShopRecordFragment), 1515 location settings (BaseActivity), 2222
 * notification settings (ProfileFragment).
 */
public class ActivityUtils {

    private static final int REQUEST_APP_SETTINGS = 1111;
    private static final int REQUEST_NOTIFICATION_SETTINGS = 2222;
    private static final int REQUEST_LOCATION_SETTINGS = 1515;

    private static final String FACEBOOK_MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String FACEBOOK_MESSENGER_WEB = "https://www.messenger.com";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String INSTAGRAM_WEB = "https://www.instagram.com";
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final String LINE_WEB = "https://line.me";

    //region Record editor
    /**
     * Opens the editor for a new record of the given shop (CreateType.addNewRecord).
     */
    public static void gotoCreateActivity(Activity activity, Shop shop) {
        Intent intent = new Intent(activity, CreateActivity.class);
        intent.putExtra(CreateActivity.CREATE_TYPE_POSITION, CreateType.addNewRecord.getPosition());
        intent.putExtra(CreateActivity.SHOP, shop);
        activity.startActivity(intent);
    }

    /**
     * Opens the create flow of the given type with no shop; addNewRecord then starts empty.
     */
    public static void gotoCreateActivity(Activity activity, CreateType type) {
        Intent intent = new Intent(activity, CreateActivity.class);
        intent.putExtra(CreateActivity.CREATE_TYPE_POSITION, type.getPosition());
        activity.startActivity(intent);
    }

    /**
     * Opens the editor on an existing record (CreateType.edit).
     */
    public static void gotoCreateActivity(Activity activity, int recordId) {
        Intent intent = new Intent(activity, CreateActivity.class);
        intent.putExtra(CreateActivity.CREATE_TYPE_POSITION, CreateType.edit.getPosition());
        intent.putExtra(CreateActivity.RECORD_ID, recordId);
        activity.startActivity(intent);
    }
    //endregion

    //region System settings
    public static void gotoGuluSystemNotification(Fragment fragment) {
        Context context = fragment.getContext();
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = appDetailsIntent(context);
        }
        fragment.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
    }

    public static void gotoGuluSystemSetting(Activity activity) {
        activity.startActivityForResult(appDetailsIntent(activity), REQUEST_APP_SETTINGS);
    }

    public static void gotoGuluSystemSetting(Fragment fragment) {
        fragment.startActivityForResult(appDetailsIntent(fragment.getContext()), REQUEST_APP_SETTINGS);
    }

    public static void gotoLocationSystemSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
    }

    private static Intent appDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
    //endregion

    //region Outside apps
    public static void launchFacebookMessage(Activity activity) {
        launchApp(activity, FACEBOOK_MESSENGER_PACKAGE, FACEBOOK_MESSENGER_WEB);
    }

    public static void launchInstagram(Activity activity) {
        launchApp(activity, INSTAGRAM_PACKAGE, INSTAGRAM_WEB);
    }

    public static void launchLine(Activity activity) {
        launchApp(activity, LINE_PACKAGE, LINE_WEB);
    }

    /**
     * Opens the installed app, or its web page when the app is not installed.
     */
    private static void launchApp(Activity activity, String packageName, String webUrl) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        activity.startActivity(intent);
    }

    public static void launchGooglePlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, marketUri(packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeWebUri(packageName)));
        }
    }

    /**
     * The result comes back to the fragment under requestCode.
     */
    public static void launchGooglePlayStore(Fragment fragment, int requestCode) {
        String packageName = fragment.getContext().getPackageName();
        try {
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, marketUri(packageName)), requestCode);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, storeWebUri(packageName)), requestCode);
        }
    }

    private static Uri marketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    private static Uri storeWebUri(String packageName) {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opens a map app searching for the address, labelled with the shop name.
     */
    public static void launchMapWithAddress(Activity activity, String name, String address) {
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address + "(" + name + ")"));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void launchWebsite(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; nothing is called without the user.
     */
    public static void phoneCall(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Shares plain text (e.g. a record's GULU_HOST/r/{id} link) through the system chooser.
     */
    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
    //endregion
}
