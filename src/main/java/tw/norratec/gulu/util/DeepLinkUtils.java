package tw.norratec.gulu.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import tw.norratec.gulu.fcm.GuluFirebaseMessageService;
import tw.norratec.gulu.model.Target;

/**
 * Turns the launch intent's link into MainActivity extras. A link is routed like a tapped push
 * notification: the same notification_type / notification_target_id extras, with a Target.Type
 * name as the type.
 * <ul>
 * <li>&lt;host&gt;/r/{recordId} (the share link of a record) → RECORD</li>
 * <li>&lt;host&gt;/shops/{shopId} → SHOP</li>
 * <li>&lt;host&gt;/users/{userId} → USER</li>
 * </ul>
 */
public class DeepLinkUtils {

    /**
     * Returns null when the intent carries no link, the link's path is none of the above, or a
     * record or shop id is not a number.
     */
    public static Bundle convertToDeepLinkBundle(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }

        Target.Type type;
        switch (segments.get(0)) {
            case "r":
                type = Target.Type.RECORD;
                break;
            case "shops":
                type = Target.Type.SHOP;
                break;
            case "users":
                type = Target.Type.USER;
                break;
            default:
                return null;
        }

        if (type != Target.Type.USER && !segments.get(1).matches("\\d{1,9}")) {
            return null;
        }

        Bundle bundle = new Bundle();
        bundle.putString(GuluFirebaseMessageService.NOTIFICATION_TYPE, type.name());
        bundle.putString(GuluFirebaseMessageService.NOTIFICATION_TARGET_ID, segments.get(1));
        return bundle;
    }
}
