/*
 * Tests the profile tab of MainActivity against the test server: the counts and texts it shows,
 * the profile editor's length checks and saving, and the two settings switches. Most tests start
 * with openProfileTab, reach the editor through openBensEditor, act on view ids of the screen on
 * top, and confirm the result by reading /me or /settings with a fresh login. One test starts from
 * InitialActivity so the local category tables are filled before the main screen. Another opens
 * the tab before signing in, to check that a refused settings load does not stop later switch
 * changes from reaching the server.
 */
package tw.norratec.gulu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import tw.norratec.gulu.ui.activity.InitialActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.FaveFoodCategoriesFragment;
import tw.norratec.gulu.ui.fragment.PickPhotosFragment;
import tw.norratec.gulu.ui.fragment.ProfileDetailFragment;
import tw.norratec.gulu.ui.fragment.ProfileFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab, editing the profile with its avatar and favourite categories, and the two
 * settings switches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ProfileScreensTestCase {

    /**
     * Builds the over-long inputs: 33 copies for the name and 141 for the intro, each one past the
     * limit checked below.
     */
    private static String repeat(String s, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Returns the data object of GET /me for the given credentials, read straight from the server.
     */
    private JsonObject me(JsonObject credentials) throws Exception {
        return call("GET", "/me", null, credentials).getAsJsonObject("data");
    }

    /**
     * Runs the toolbar's done item as a menu tap would, without going through the send button.
     */
    private void done() {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void profileTabShowsTheServersMe() throws Exception {
        openProfileTab("line", "line-ben");
        // Waiting on the intro first means the profile has loaded before the counts are read
        // without waiting.
        waitForText(R.id.profile_owner_intro, "拉麵巡禮中");
        assertEquals("阿斌", text(R.id.center_title_text));
        assertEquals("1", text(R.id.profile_followers_count));
        assertEquals("1", text(R.id.profile_following_count));
        assertEquals("2", text(R.id.record_count_text));
        assertEquals("1", text(R.id.collection_count_text));
    }

    @Test
    public void editingRejectsATooLongNameOrIntroWithTheFieldsMessage() throws Exception {
        openProfileTab("line", "line-ben");
        openBensEditor();

        ((EditText) view(R.id.name_edittext)).setText(repeat("名", 33));
        // The message is formatted with the bounds 1 and 32, so 33 characters is one over. The
        // error shows while typing and the send button stops being clickable.
        String nameMessage = context().getString(R.string.name_too_long_error, 1, 32);
        assertEquals(nameMessage, text(R.id.name_error_text));
        assertFalse(view(R.id.sent_btn).isClickable());
        // The done action still runs the check and repeats the same message in a dialog.
        done();
        waitForDialog(nameMessage);

        ((EditText) view(R.id.name_edittext)).setText("阿斌");
        ((EditText) view(R.id.intro_edittext)).setText(repeat("麵", 141));
        done();
        // 141 intro characters exceed the 140 bound, and the server's intro must be unchanged
        // afterwards.
        waitForDialog(context().getString(R.string.intro_too_long_error, 140));
        assertEquals("拉麵巡禮中", me(login("line", "line-ben")).get("intro").getAsString());
    }

    @Test
    public void editingSavesTheProfileWithANewAvatarAndFavouriteCategories() throws Exception {
        // The device's gallery: one 64x48 JPEG.
        File photo = new File(context().getCacheDir(), "gallery.jpg");
        // A real 64x48 JPEG is written, so the later width check has a known value.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Adding the file to the images of Media.install(0) gives the photo picker exactly one row
        // to wait for.
        Media.install(0).images.add(photo);

        // The start-up fills the local meta tables (categories) before the main screen opens.
        signIn("line", "line-ben");
        // The tutorials flag is set before InitialActivity starts, and the test then expects
        // MainActivity as the next started activity.
        context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Configs.TUTORIALS_VIEWED, true).commit();
        final InitialActivity start = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Polls until InitialActivity starts something, and that intent is what MainActivity is
        // built with.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(start).peekNextStartedActivity() != null;
            }
        });
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        activity = controller.get();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        screen(ProfileFragment.class);
        openBensEditor();

        click(R.id.fave_layout);
        screen(FaveFoodCategoriesFragment.class);
        // The recreated picker keeps Ben's category chosen.
        controller.recreate();
        // recreate replaces the activity object, so the field is refreshed before screen looks
        // again.
        activity = controller.get();
        screen(FaveFoodCategoriesFragment.class);
        // Tapping this row adds a category, and the final check expects two in all, the second
        // with id 6.
        row(list(), R.id.filter_title_text, "甜點").performClick();
        done();
        screen(ProfileDetailFragment.class);

        click(R.id.change_photo_btn);
        screen(PickPhotosFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list().getChildCount() == 1;
            }
        });
        // The single gallery photo is checked and submitted, which returns to the editor with it
        // as the new avatar.
        list().getChildAt(0).findViewById(R.id.photo_check).performClick();
        click(R.id.submit_btn);
        screen(ProfileDetailFragment.class);

        ((EditText) view(R.id.name_edittext)).setText("阿斌二號");
        ((EditText) view(R.id.intro_edittext)).setText("沾麵也愛");
        click(R.id.sent_btn);
        waitForDialog(context().getString(R.string.profile_update_success));
        // A second of main-looper time after the success dialog lets the editor give way to the
        // profile tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen(ProfileFragment.class);
        waitForText(R.id.center_title_text, "阿斌二號");

        JsonObject me = me(login("line", "line-ben"));
        assertEquals("沾麵也愛", me.get("intro").getAsString());
        assertEquals(2, me.getAsJsonArray("fave_categories").size());
        assertEquals(6, me.getAsJsonArray("fave_categories").get(1).getAsJsonObject().get("id").getAsInt());
        // The server's photo width must be the 64 pixels of the generated bitmap.
        assertEquals(64, me.getAsJsonObject("photo").get("width").getAsInt());
    }

    @Test
    public void backWhileTheSavedDialogShowsLeavesTheEditorOnce() throws Exception {
        openProfileTab("line", "line-ben");
        openBensEditor();
        ((EditText) view(R.id.intro_edittext)).setText("沾麵也愛");
        click(R.id.sent_btn);
        // The success dialog is cancelled and back is pressed while the editor's own close may
        // still be pending. After a second the profile tab must be on top.
        waitForDialog(context().getString(R.string.profile_update_success)).cancel();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen(ProfileFragment.class);
    }

    @Test
    public void settingsSwitchesAreSavedAndReadBack() throws Exception {
        JsonObject ben = login("line", "line-ben");
        openProfileTab("line", "line-ben");
        // settle lets the loaded settings reach the switches before they are changed, so the load
        // does not overwrite the changes.
        settle();
        ((Switch) view(R.id.is_public_switch)).setChecked(false);
        ((Switch) view(R.id.is_receive_notification_switch)).setChecked(false);
        // Each switch change is sent on its own, and settle lets both requests finish before the
        // server is read.
        settle();
        JsonObject settings = call("GET", "/settings", null, ben).getAsJsonObject("data");
        assertFalse(settings.get("is_public").getAsBoolean());
        assertFalse(settings.get("receive_notifications").getAsBoolean());

        // Changed elsewhere: the next profile screens read it back from the server.
        call("PUT", "/settings", "{\"is_public\":true}", ben);
        // The tab is opened twice, the first time settled. The switches checked are the second
        // activity's: public comes back true from the server and notifications stays false.
        openProfileTab("line", "line-ben");
        settle();
        openProfileTab("line", "line-ben");
        assertTrue(((Switch) view(R.id.is_public_switch)).isChecked());
        assertFalse(((Switch) view(R.id.is_receive_notification_switch)).isChecked());
    }

    @Test
    public void aFailedSettingsLoadDoesNotBlockLaterSwitches() throws Exception {
        // Opened before the credentials are stored, so GET /settings is refused.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        screen(ProfileFragment.class);
        settle();
        // Credentials are stored only now, after the screen's settings request was refused.
        JsonObject ben = signIn("line", "line-ben");
        ((Switch) view(R.id.is_public_switch)).setChecked(false);
        settle();
        // The later switch change still reaches the server despite the earlier failed load.
        assertFalse(call("GET", "/settings", null, ben).getAsJsonObject("data").get("is_public").getAsBoolean());
    }

    /**
     * Opens the editor from the profile tab and waits until the name field holds the signed-in
     * account's current name.
     */
    private void openBensEditor() throws Exception {
        click(R.id.edit_profile);
        screen(ProfileDetailFragment.class);
        waitForText(R.id.name_edittext, "阿斌");
    }
}
