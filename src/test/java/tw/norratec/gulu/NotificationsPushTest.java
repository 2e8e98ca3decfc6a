/*
 * Drives MainActivity through the notifications screen and the Firebase messaging service to check
 * where each notification leads. The first test uses the login and call helpers to make a like, a
 * follow and two direct sends on the server. It then opens the notifications screen from the
 * profile toolbar and taps each row, expecting a given screen or, for the web entry, an
 * ACTION_VIEW intent, and finally reads /notifications back to check that every entry is read. The
 * push tests hand a RemoteMessage to GuluFirebaseMessageService, take the notification held under
 * id 888, and replay its content intent into MainActivity, either as a fresh launch or as a new
 * intent to a running activity.
 */
package tw.norratec.gulu;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import tw.norratec.gulu.fcm.GuluFirebaseMessageService;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.NotificationsFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.UserFragment;
import tw.norratec.gulu.ui.fragment.reactnative.HomeFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications list and where a tap on one leads, and push messages.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsPushTest extends ProfileScreensTestCase {

    /**
     * Each tap starts from the notifications screen and waits for the target screen. It then
     * presses back so the next call finds the list on top again. row matches by prefix, so a
     * shortened message still finds its row.
     */
    private void tapNotification(int id, String message, Class<?> screen) throws Exception {
        screen(NotificationsFragment.class);
        row(list(), id, message).performClick();
        screen((Class) screen);
        activity.onBackPressed();
    }

    @Test
    public void notificationsListShowsTheServersAndATapOpensItsTargetAndMarksItRead() throws Exception {
        // The like on record 2 from the accountkit login and the follow from the facebook "fan"
        // login give the viewed account two server-made notifications, on top of the two sent
        // directly below.
        JsonObject dan = login("accountkit", "ak-dan");
        call("PATCH", "/records/2/likes", "{}", dan);
        JsonObject fan = login("facebook", "fan");
        // The name is set before the follow, and the second tap looks for a row starting with this
        // name.
        call("PATCH", "/me", "{\"name\":\"Fan\"}", fan);
        call("PATCH", "/users/amy", "{\"action\":\"FOLLOW\"}", fan);
        // The SHOP target carries an id and no URL, and the EXTERNAL one carries only a URL, which
        // the later tap must hand to a browser.
        server.sendNotification("amy", "New menu at the hotpot place.", "SHOP", "1", null);
        server.sendNotification("amy", "Read our story.", "EXTERNAL", null, "http://blog.example.com/story");

        openProfileTab("facebook", "fb-amy");
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // In order, the taps expect a record screen for the like, a user screen for the follow and
        // a shop screen for the SHOP send.
        tapNotification(R.id.message_text, "小丹 liked your record", ShopRecordFragment.class);
        tapNotification(R.id.message_text, "Fan started following you", UserFragment.class);
        tapNotification(R.id.message_text, "New menu", ShopFragment.class);

        // The web entry leaves the app: the tap starts an ACTION_VIEW activity with the stored
        // URL, and after settling the notifications screen is still the active fragment.
        screen(NotificationsFragment.class);
        row(list(), R.id.message_text, "Read our story").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://blog.example.com/story", web.getDataString());
        settle();
        assertTrue(activity.getActiveFragment() instanceof NotificationsFragment);

        // Read back through a fresh login as the viewed account, so the server state is checked
        // and not the screen.
        JsonArray list = call("GET", "/notifications", null, login("facebook", "fb-amy"))
                .getAsJsonObject("data").getAsJsonArray("notifications");
        // Two direct sends plus the like and the follow make four entries, and each must now be
        // read, including the web entry.
        assertEquals(4, list.size());
        for (JsonElement n : list) {
            // The entry's JSON is the failure message, so a failing run shows which notification
            // stayed unread.
            assertTrue(n.toString(), n.getAsJsonObject().get("read").getAsBoolean());
        }
    }

    /**
     * Builds the payload the service reads: an alert text and a target JSON string whose id is
     * either a quoted string or the bare literal null, with url always null. It then creates the
     * service, hands it the message and returns what the manager holds under id 888.
     */
    private Notification push(String type, String id) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("alert", "Something for you: " + type);
        // For push("RECORD", "3") the target is {"type":"RECORD","id":"3","url":null}, and for
        // push("EXTERNAL", null) the id is written as null without quotes.
        data.put("target", "{\"type\":\"" + type + "\",\"id\":" + (id == null ? "null" : "\"" + id + "\"") + ",\"url\":null}");
        Robolectric.buildService(GuluFirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(888);
    }

    /** A tap on the notification while the activity is shown: paused, given the intent, resumed. */
    private static void tapWhileOpen(ActivityController<MainActivity> controller, Notification notification) {
        // The saved intent is the one the PendingIntent would deliver. Passing it through
        // newIntent between pause and resume reaches the running activity instead of building
        // another one.
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheTargetsScreen() throws Exception {
        signIn("facebook", "fb-amy");
        // Besides posting the notification with the alert as its text, the service must set the
        // new-notification flag in the app's preferences.
        Notification notification = push("USER", "ben");
        assertEquals("Something for you: USER", shadowOf(notification).getContentText());
        assertTrue(context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Configs.NEW_NOTIFICATION, false));

        // Tapped with the app closed: MainActivity starts on the user's page.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // setup runs create, start and resume with the notification's intent, so the launch path
        // itself must route to the user's screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The field is reassigned so that screen and waitForText inspect this activity.
        activity = controller.get();
        screen(UserFragment.class);
        waitForText(R.id.toolbar_title, "阿斌");

        // Tapped with the app open: the same activity gets it and opens the record.
        tapWhileOpen(controller, push("RECORD", "3"));
        // The same controller keeps its activity, so the record screen opens on top of the user
        // screen.
        screen(ShopRecordFragment.class);

        // A web page push carries no URL: nothing is pushed on top, not the follow requests.
        tapWhileOpen(controller, push("EXTERNAL", null));
        // settle lets any transaction the intent would start run before the check that the record
        // screen is still active.
        settle();
        assertTrue(activity.getActiveFragment() instanceof ShopRecordFragment);
    }

    @Test
    public void aPushWithoutATargetIsShownAndItsTapOpensTheApp() throws Exception {
        signIn("facebook", "fb-amy");
        // The payload has no target key at all, only an alert.
        Map<String, String> data = new HashMap<String, String>();
        data.put("alert", "Happy new year!");
        Robolectric.buildService(GuluFirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(888);
        assertEquals("Happy new year!", shadowOf(notification).getContentText());
        assertTrue(context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Configs.NEW_NOTIFICATION, false));

        // Started with this intent, the activity must fall back to its home screen.
        activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        settle();
        assertTrue(activity.getActiveFragment() instanceof HomeFragment);
    }
}
