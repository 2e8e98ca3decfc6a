/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification and records
 * that a new notification has arrived. onMessageReceived reads the "alert" text and the JSON
 * "target" from the data map and parses the target with Gson. It passes both to sendNotification,
 * then calls saveNewNotificationFlag to set a boolean in the app's shared preferences. Tapping the
 * notification opens MainActivity with the target's type and id as extras under the two public
 * keys, which is how the receiving screen learns what to show.
 */
package tw.norratec.gulu.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import tw.norratec.gulu.R;
import tw.norratec.gulu.model.Target;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.LogUtils;

public class GuluFirebaseMessageService extends FirebaseMessagingService {

    /**
     * Intent extra key for the target type. sendNotification adds it only when the type is
     * non-null, so an absent extra means the message carried no target type.
     */
    public static final String NOTIFICATION_TYPE =
            "notification_type";
    /**
     * Intent extra key for the target id. It is always put on the intent, with a null value when
     * the message has no target.
     */
    public static final String NOTIFICATION_TARGET_ID =
            "notification_target_id";

    /**
     * 接收到 remoteMessage 觸發此 Callback
     * remoteMessage 的格式為：
     * {
     *  “alert”: notification 內容,
     *  “target”: {
     *      “type”: 詳見 Notification 裡的「Type」,
     *      “id”: obejct Id,
     *      “url”: null
     *   }
     * }
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LogUtils.LOGE("remoteMessage", "remoteMessage = " + remoteMessage.getFrom());
        LogUtils.LOGE("remoteMessage", "remoteMessage = " + remoteMessage.getData().toString());

        // Both values come from the data payload and are null when their key is absent. A null
        // alert gives a notification with no content text.
        String alert = remoteMessage.getData().get("alert");
        String targetStr = remoteMessage.getData().get("target");

        // Gson returns null for a null targetStr, so a message without "target" yields a null
        // target, which sendNotification tolerates. Malformed JSON throws from fromJson instead,
        // and then neither the notification nor the flag is produced.
        Type type = new TypeToken<Target>(){}.getType();
        Target target = new Gson().fromJson(targetStr, type);

        sendNotification(target, alert);
        // Runs after the notification is posted, so the flag is set for every message that parses,
        // including ones with no target.
        saveNewNotificationFlag();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(Target target, String alert) {

        // Guards the null target produced when the payload had no "target" key.
        String targetType = target != null ? target.getType() : null;
        String targetId = target != null ? target.getId() : null;

        // The vibrate pattern starts at once, vibrates for 500 ms, then pauses for 500 ms.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_gulu_orange)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(alert)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(new long[]{0, 500, 500});

        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity. Activities above it are removed
        // and this intent goes to its onNewIntent instead of starting a second copy.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        if (targetType != null) {
            notifyIntent.putExtra(NOTIFICATION_TYPE, targetType);
        }
        notifyIntent.putExtra(NOTIFICATION_TARGET_ID, targetId);
        notifyIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are overwritten by the latest message.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(notifyPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 888 makes each new message replace the notification currently shown instead
        // of adding another. Together with the shared PendingIntent, only the latest target is
        // reachable from the shade.
        mNotificationManager.notify(888, mBuilder.build());
    }

    /**
     * 設定 SharedPrefs 裡 notification key 儲存的 value 為 true
     */
    private void saveNewNotificationFlag() {
        // apply() writes asynchronously. Nothing in this class clears the flag, so it stays true
        // until Configs.NEW_NOTIFICATION is reset elsewhere.
        SharedPreferences prefs = getSharedPreferences(
                Configs.PREF_FILE_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(Configs.NEW_NOTIFICATION, true)
                .apply();

    }
}
