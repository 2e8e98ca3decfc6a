/*
 * Reports whether the app currently holds the camera, external-storage read or fine-location
 * permission. Each public method names one permission and hands it to check, which asks
 * ContextCompat for the grant state and maps the code to an AuthorizationStatus.
 */
package tw.norratec.gulu.util;

import android.Manifest;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import tw.norratec.gulu.enums.AuthorizationStatus;

/**
 * Current runtime-permission state. AuthorizationStatus codes are PackageManager's
 * PERMISSION_GRANTED (0, allow) and PERMISSION_DENIED (-1, denied).
 */
public class PermissionChecker {

    public static AuthorizationStatus cameraPermission(Context context) {
        return check(context, Manifest.permission.CAMERA);
    }

    public static AuthorizationStatus readPermission(Context context) {
        return check(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static AuthorizationStatus locationPermission(Context context) {
        return check(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static AuthorizationStatus check(Context context, String permission) {
        // Nothing is requested here; the result only reflects what is granted at the moment of the
        // call.
        return AuthorizationStatus.getByCode(ContextCompat.checkSelfPermission(context, permission));
    }
}
