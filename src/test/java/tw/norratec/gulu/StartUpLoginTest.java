/*
 * Exercises the app's start-up and sign-in paths end to end under Robolectric against the
 * replacement server. These cover the launcher start, the announcement and tutorial, the version
 * gates, a server outage, the Facebook, LINE and phone logins, the logouts, the return from the
 * background, permission results and deep links. Tests first set server misc values and the shared
 * preferences, then start an activity and follow the chain of started intents with waitForStart,
 * starting each next activity from the intent the previous one sent. Assertions read the stored
 * credentials back from the preferences and check them against the server's /me.
 */
package tw.norratec.gulu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResultImpl;
import com.facebook.react.modules.core.PermissionListener;
import com.google.common.eventbus.Subscribe;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tw.norratec.gulu.event.LocationPermissionGrantEvent;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.DBHelper;
import tw.norratec.gulu.event.SettingUpdateEvent;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.InitialActivity;
import tw.norratec.gulu.ui.activity.LoginActivity;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.ProfileDetailFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.reactnative.HomeFragment;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher, the three logins, log out, the tutorial's end,
 * the foreground recheck, permission results and deep links, run against the replacement server.
 */
public class StartUpLoginTest extends AppTestCase {

    /**
     * Every credential and flag check reads and writes this one preferences file, opened in
     * private mode (0).
     */
    static SharedPreferences prefs() {
        return context().getSharedPreferences(Configs.PREF_FILE_NAME, 0);
    }

    /** Waits until the app starts an activity of the given class, and returns its intent. */
    static Intent waitForStart(final Class<? extends Activity> type) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching intent back out.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Each poll drains the application's queue of started intents. Intents of other
                // classes that come before the match are consumed, so a later waitForStart cannot
                // see them, and intents without a component, such as the store link, are skipped.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static String string(int id) {
        return context().getString(id);
    }

    /**
     * Fails if the view is missing or not shown, so a hidden button fails the test instead of
     * being clicked anyway.
     */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        view.performClick();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the new activity through create, start and resume until it is visible,
        // before the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls until the view exists and is shown, for screens whose layout changes after a network
     * reply, and returns the activity so calls can be chained.
     */
    static Activity visible(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown();
            }
        });
        return activity;
    }

    /** Signs in as a seeded account, with the tutorial already seen, and opens the tabs. */
    MainActivity mainAs(String provider, String token) throws Exception {
        signIn(provider, token);
        // commit writes synchronously, so the flag is already stored when the activity reads the
        // preferences.
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        settle();
        return main;
    }

    private InitialActivity launch() {
        // Starts from the package's launcher intent, as a tap on the app icon would.
        return start(InitialActivity.class, context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    private JsonObject storedCredentials() {
        // Missing keys become empty strings; the object uses the same two key names as the
        // preferences.
        JsonObject credentials = new JsonObject();
        credentials.addProperty(Configs.GULU_IDENTITY, prefs().getString(Configs.GULU_IDENTITY, ""));
        credentials.addProperty(Configs.GULU_AUTHORIZATION, prefs().getString(Configs.GULU_AUTHORIZATION, ""));
        return credentials;
    }

    /**
     * Signed out means both credential keys are empty or absent, because the default here is also
     * the empty string.
     */
    private void assertSignedOut() {
        assertEquals("", prefs().getString(Configs.GULU_IDENTITY, ""));
        assertEquals("", prefs().getString(Configs.GULU_AUTHORIZATION, ""));
    }

    /** Tabs shown with the tab bar; the user is the one the server knows by the stored credentials. */
    private void assertTabsOf(Intent mainIntent, String userId) throws Exception {
        MainActivity main = start(MainActivity.class, mainIntent);
        settle();
        // The navigation bar must be shown with all five tabs. Both the stored id and the server's
        // answer to /me with the stored credentials must name the expected user, which proves the
        // credentials belong to that account.
        TabLayout bar = (TabLayout) main.findViewById(R.id.navigation_bar);
        assertTrue(main.isNavigationBarShown());
        assertEquals(5, bar.getTabCount());
        assertEquals(userId, prefs().getString(Configs.GULU_ME_ID, ""));
        assertEquals(userId, call("GET", "/me", null, storedCredentials()).getAsJsonObject("data").get("id").getAsString());
    }

    // First start.

    @Test
    public void firstStartShowsTheAnnouncementOnceThenTheTutorial() throws Exception {
        JsonObject announcement = new JsonObject();
        announcement.addProperty("title", "Closed on Monday");
        announcement.addProperty("message", "Maintenance");
        // The announcement reaches the app only through the server's misc data, so it is set
        // before the launch.
        server.setMisc("announcement", announcement);

        InitialActivity initial = launch();
        MaterialDialog dialog = waitForDialog("Closed on Monday");
        // While the announcement is open, the tutorial fragment has not been added yet; it appears
        // only after the positive button is pressed.
        assertNull(initial.getSupportFragmentManager().findFragmentByTag("TutorialsFragment"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNotNull(initial.getSupportFragmentManager().findFragmentByTag("TutorialsFragment"));
        // The local meta tables were filled on the way.
        DBHelper db = new DBHelper(context());
        // The local category table is compared with the count in the server's /meta reply, so
        // start-up must have stored every category.
        assertEquals(call("GET", "/meta", null, null).getAsJsonObject("data").getAsJsonArray("categories").size(),
                new CategoryDBManager(context(), db).queryItems().size());
        db.close();

        // Clearing the recorded dialogs makes the null check below mean that the second launch
        // showed no announcement at all.
        ShadowDialog.reset();
        final InitialActivity again = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getSupportFragmentManager().findFragmentByTag("TutorialsFragment") != null;
            }
        });
        assertNull(ShadowDialog.getLatestDialog());
    }

    // The tutorial's end, as its JavaScript calls it.

    @Test
    public void finishingTheTutorialOpensTheLoginScreen() throws Exception {
        // The controller is kept so that the activity can be sent through the background and
        // foreground cycles below.
        ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())).setup();
        final InitialActivity initial = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return initial.getSupportFragmentManager().findFragmentByTag("TutorialsFragment") instanceof TutorialsFragment;
            }
        });
        // Two trips to the background and back leave one tutorial.
        for (int i = 0; i < 2; i++) {
            controller.pause().stop().restart().start().resume();
            settle();
        }
        // A single back-stack entry means the restarts did not add the tutorial a second time.
        assertEquals(1, initial.getSupportFragmentManager().getBackStackEntryCount());
        // startUse is the call the tutorial's JavaScript makes at its end. It must open login,
        // finish this activity and store the viewed flag.
        module(RNManager.class).startUse();
        waitForStart(LoginActivity.class);
        assertTrue(initial.isFinishing());
        assertTrue(prefs().getBoolean(Configs.TUTORIALS_VIEWED, false));
    }

    // Later start with stored credentials, and with a deep link.

    @Test
    public void laterStartWithStoredCredentialsGoesStraightToTheTabs() throws Exception {
        signIn("facebook", "fb-amy");
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        launch();
        // With credentials and the viewed flag both stored, the launcher start skips login, and
        // its next screen is MainActivity.
        assertTabsOf(waitForStart(MainActivity.class), "amy");
    }

    @Test
    public void startWithOnlyACachedFacebookTokenSignsInWithIt() throws Exception {
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        // No credentials are stored, only a Facebook token valid for one more hour (3600000 ms).
        // The start must exchange that token for amy's account.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-amy", new Date(System.currentTimeMillis() + 3600000L), new Date()));
        launch();
        assertTabsOf(waitForStart(MainActivity.class), "amy");
    }

    @Test
    public void sharedRecordLinkOpensTheRecordOverTheTabs() throws Exception {
        signIn("facebook", "fb-amy");
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.GULU_HOST + "/r/3")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms that the manifest routes a browsable view of GULU_HOST/r/3 to InitialActivity,
        // before the test starts that activity explicitly with the same data.
        assertEquals(InitialActivity.class.getName(), context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(InitialActivity.class, link.setClass(context(), InitialActivity.class));
        // MainActivity, started from the intent that InitialActivity sends, must open
        // ShopRecordFragment over the tabs.
        MainActivity main = start(MainActivity.class, waitForStart(MainActivity.class));
        settle();
        assertTrue(main.getActiveFragment() instanceof ShopRecordFragment);
    }

    @Test
    public void linkWithANonNumericRecordIdOpensTheTabs() throws Exception {
        signIn("facebook", "fb-amy");
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        // A record id that is not a number must not open a record; the tabs open on HomeFragment
        // instead.
        start(InitialActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.GULU_HOST + "/r/abc")));
        MainActivity main = start(MainActivity.class, waitForStart(MainActivity.class));
        settle();
        assertTrue(main.getActiveFragment() instanceof HomeFragment);
    }

    // Version gate.

    @Test
    public void minimumVersionAboveTheAppShowsTheUpdateRequiredScreen() throws Exception {
        // A minimum version of 2.0, above the app's own version, must stop the start at the error
        // layout, with no reload option.
        server.setMisc("min_app_version", "2.0");
        InitialActivity initial = launch();
        visible(initial, R.id.error_layout);
        assertEquals(string(R.string.require_update_msg), ((TextView) initial.findViewById(R.id.error_text)).getText().toString());
        assertFalse(initial.findViewById(R.id.reload_btn).isShown());
        click(initial, R.id.error_button);
        // The error button must open this package's store page through a market URI.
        Intent store = shadowOf(initial).getNextStartedActivity();
        assertEquals("market://details?id=" + context().getPackageName(), store.getDataString());
        settle();
        // Nothing further is started after the store link, so the app does not go on to login or
        // to the tabs.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void newerOptionalVersionShowsTheUpdateDialogAndCancelGoesOn() throws Exception {
        // A newer optional version only offers an update. NEGATIVE dismisses the dialog, and with
        // no credentials stored, the start goes on to login.
        server.setMisc("app_version", "1.5");
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        launch();
        waitForDialog(string(R.string.new_version_available)).getActionButton(DialogAction.NEGATIVE).performClick();
        waitForStart(LoginActivity.class);
    }

    // Server down.

    @Test
    public void serverDownShowsReloadWhichTriesAgain() throws Exception {
        // The port is kept so that the server can be restarted at the same address the app used
        // before it went down.
        int port = server.port();
        server.stop();
        prefs().edit().putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        InitialActivity initial = launch();
        visible(initial, R.id.reload_btn);
        server = backend.GuluServer.start(port);
        click(initial, R.id.reload_btn);
        waitForStart(LoginActivity.class);
    }

    // The three logins.

    @Test
    public void facebookLoginOfANewAccountOpensProfileCompletion() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.facebook_login_btn);
        Intent mainIntent = waitForStart(MainActivity.class);
        // The default of true makes this check fail when the extra is missing, so the new account
        // must be flagged as incomplete.
        assertFalse(mainIntent.getBooleanExtra(User.IS_PROFILE_COMPLETE, true));
        // The login refreshed the token: its refresh time in ms, its expiry in s, two months on.
        long now = System.currentTimeMillis();
        // Both checks allow one minute in their own unit. The refresh time is stored as a string
        // of milliseconds and compared within 60000. The expiry is a long in seconds, now / 1000 +
        // TWO_MONTH_IN_SECS, compared within 60.
        assertEquals((double) now, Long.parseLong(prefs().getString(Configs.FB_LAST_REFRESH_TIME, "0")), 60000);
        assertEquals((double) now / 1000 + Configs.TWO_MONTH_IN_SECS, prefs().getLong("user_fb_access_token_expire", 0), 60);
        String id = call("GET", "/me", null, storedCredentials()).getAsJsonObject("data").get("id").getAsString();
        assertEquals(id, prefs().getString(Configs.GULU_ME_ID, ""));
        MainActivity main = start(MainActivity.class, mainIntent);
        settle();
        // An account with an incomplete profile must land on ProfileDetailFragment.
        assertTrue(main.getActiveFragment() instanceof ProfileDetailFragment);
    }

    @Test
    public void lineLoginOfAKnownAccountOpensTheTabs() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.line_login_btn);
        // The LINE button starts a screen for a result; the test takes that screen's intent and
        // answers it itself.
        Intent lineScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        // The LINE screen answers as Ben.
        shadowOf(login).receiveResult(lineScreen, Activity.RESULT_OK, new Intent(lineScreen).putExtra("line_access_token", "line-ben"));
        // The account behind line-ben must get the tabs. Unlike Facebook's refresh time, the LINE
        // refresh time checked next is stored in seconds, so it is compared with now / 1000 within
        // 60.
        assertTabsOf(waitForStart(MainActivity.class), "ben");
        // The login refreshed the LINE token and keeps the time, in s.
        assertEquals((double) System.currentTimeMillis() / 1000, Long.parseLong(prefs().getString(Configs.LINE_LAST_REFRESH_TIME, "0")), 60);
    }

    @Test
    public void phoneLoginOfAKnownAccountOpensTheTabs() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.phone_login_btn);
        Intent phoneScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        // The phone screen answers as Dan.
        Intent answer = new Intent().putExtra(AccountKit.RESULT_KEY, new AccountKitLoginResultImpl(
                new com.facebook.accountkit.AccessToken("ak-dan", new Date()), null, false));
        // The Account Kit result wraps the access token ak-dan, which the server knows as dan.
        shadowOf(login).receiveResult(phoneScreen, Activity.RESULT_OK, answer);
        assertTabsOf(waitForStart(MainActivity.class), "dan");
    }

    @Test
    public void refusedLoginShowsTheErrorAndStaysSignedOut() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(context(), LoginActivity.class));
        click(login, R.id.line_login_btn);
        Intent lineScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        // A token the server rejects must show the unauthorized dialog, keep the login screen open
        // and store no credentials.
        shadowOf(login).receiveResult(lineScreen, Activity.RESULT_OK, new Intent(lineScreen).putExtra("line_access_token", "invalid-token"));
        waitForDialog(string(R.string.unauthorized_error));
        assertFalse(login.isFinishing());
        assertSignedOut();
    }

    // Log out.

    @Test
    public void logoutFromTheProfileReturnsToLoginWithCredentialsGone() throws Exception {
        MainActivity main = mainAs("facebook", "fb-amy");
        ((TabLayout) main.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        // Tab 4, the last of the five, holds the logout row.
        visible(main, R.id.logout_row);
        click(main, R.id.logout_row);
        waitForDialog(string(R.string.logout_confirm)).getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertSignedOut();
    }

    @Test
    public void unauthorizedCredentialsAtStartLogOut() throws Exception {
        // Credentials that the server refuses at start must be cleared, and the start must lead to
        // login rather than the tabs.
        prefs().edit().putString(Configs.GULU_IDENTITY, "1").putString(Configs.GULU_AUTHORIZATION, "revoked")
                .putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        launch();
        waitForStart(LoginActivity.class);
        assertSignedOut();
    }

    @Test
    public void forcedLogoutFromJavaScriptShowsTheReminderOnLogin() throws Exception {
        mainAs("line", "line-ben");
        // unauthorizedLogout is the JavaScript side's call. Besides clearing the credentials, it
        // must send a login intent that makes LoginActivity show the identity error.
        module(RNManager.class).unauthorizedLogout(1);
        Intent loginIntent = waitForStart(LoginActivity.class);
        assertSignedOut();
        start(LoginActivity.class, loginIntent);
        waitForDialog(string(R.string.identity_error));
    }

    // Back from the background with a required update.

    @Test
    public void returningFromTheBackgroundRechecksTheMinimumVersion() throws Exception {
        signIn("line", "line-ben");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class)).setup();
        settle();
        controller.pause().stop();
        // Advances the main looper's clock by three seconds while the activity is stopped, before
        // the server's minimum version changes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        server.setMisc("min_app_version", "2.0");
        // Coming back to the foreground must check the version again, finish MainActivity and
        // restart InitialActivity, which then shows the update-required error.
        controller.restart().resume();
        Intent initialIntent = waitForStart(InitialActivity.class);
        assertTrue(controller.get().isFinishing());
        visible(start(InitialActivity.class, initialIntent), R.id.error_layout);
    }

    // Permission results.

    @Test
    public void permissionResultsReachTheAppAndADenialLeadsToTheSettings() throws Exception {
        MainActivity main = mainAs("line", "line-ben");
        final List<Object> events = new ArrayList<Object>();
        // Collects both event types from the shared EventService in arrival order, so indexes 0
        // and 1 show which event came when.
        Object subscriber = new Object() {
            @Subscribe
            public void onGranted(LocationPermissionGrantEvent event) {
                events.add(event);
            }

            @Subscribe
            public void onSettings(SettingUpdateEvent event) {
                events.add(event);
            }
        };
        EventService.getInstance().register(subscriber);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The finally block always unregisters the subscriber, so a failed assertion cannot leave
        // it on the app-wide event service for later tests.
        try {
            main.requestLocatePermission("Shops near you");
            // Location requests use code 9999, and results are fed back by hand with that same
            // code and the permission list Configs.LOCATE_PERMISSIONS_CONTACT.
            assertEquals(9999, shadowOf(main).getLastRequestedPermission().requestCode);
            main.onRequestPermissionsResult(9999, Configs.LOCATE_PERMISSIONS_CONTACT, granted);
            assertTrue(events.get(0) instanceof LocationPermissionGrantEvent);

            main.requestLocatePermission("Shops near you");
            main.onRequestPermissionsResult(9999, Configs.LOCATE_PERMISSIONS_CONTACT,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            // A denial posts no grant event. Instead, a dialog with the text passed to
            // requestLocatePermission offers to open the settings.
            assertEquals(1, events.size());
            waitForDialog("Shops near you").getActionButton(DialogAction.POSITIVE).performClick();
            Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // Returning from the app details settings must post SettingUpdateEvent as the second
            // event.
            shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
            assertTrue(events.get(1) instanceof SettingUpdateEvent);
        } finally {
            EventService.getInstance().unregister(subscriber);
        }

        // A React Native request gets the result of its own code.
        final int[] answered = {0};
        // A request made through the React Native permission path must have its own listener
        // called with its own code, 77, and not with the location code.
        main.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 77, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                answered[0] = requestCode;
                return true;
            }
        });
        main.onRequestPermissionsResult(77, new String[]{android.Manifest.permission.CAMERA}, granted);
        assertEquals(77, answered[0]);
    }
}
