/*
 * Robolectric tests cover the record page (like, save, delete, private and missing records),
 * creating and editing records in CreateActivity with picked and camera photos, and the ACTIVITY
 * tab's feed, checking each outcome against the server through get, record and call. The screens
 * are opened as JavaScript would open them, through RNRecordManager, and read through the static
 * helpers at the top: screen and openRecord wait for a fragment or one of its states, dialog, pick
 * and confirm work the latest MaterialDialog, and tapRow, openPicker and pickPhotos drive the
 * editor's photo list. The Scanner shadow stands in for the media scanner and shares state with a
 * test through its static media field, which must be set before a photo is taken. Most helpers run
 * the main looper themselves, so views and the server are read only after queued work has run.
 */
package tw.norratec.gulu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import tw.norratec.gulu.adapter.ShopRecordsAdapter;
import tw.norratec.gulu.enums.CreateType;
import tw.norratec.gulu.event.ShopSelectedEvent;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.reactnative.RNRecordManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.ui.activity.CreateActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.EditShopRecordFragment;
import tw.norratec.gulu.ui.fragment.PhotosViewerFragment;
import tw.norratec.gulu.ui.fragment.PickPhotosFragment;
import tw.norratec.gulu.ui.fragment.ShopRecordFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ActivitiesFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Records: the record page (read, like, collect, delete), creating and editing records with
 * photos, and the ACTIVITY tab's feed.
 */
public class RecordTest extends AppTestCase {

    //region helpers shared with ShopPhotosReportTest

    static MainActivity startMain() throws Exception {
        // Returns only the activity; startMainController is used instead when a test must drive
        // the lifecycle (pause, resume, destroy).
        return startMainController().get();
    }

    static ActivityController<MainActivity> startMainController() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Waits until the shown tab's top screen is of the given class, and returns it. */
    static <T extends BaseFragment> T screen(final MainActivity activity, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(activity.getActiveFragment());
            }
        });
        return type.cast(activity.getActiveFragment());
    }

    static View view(BaseFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(BaseFragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    static MaterialDialog dialog() {
        // The looper is idled first so a dialog posted by the preceding click is already shown;
        // the assertion fails when there is none, and the cast throws when the dialog is not a
        // MaterialDialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    /** Taps the row of the shown list dialog. */
    static void pick(int position) {
        MaterialDialog dialog = dialog();
        RecyclerView list = dialog.getRecyclerView();
        // The dialog's list is laid out 800 wide and 3000 high so that its rows have view holders;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out and the
        // click would then throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        // Clicks the positive button of the latest shown dialog, failing through dialog() when
        // none is shown.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    JsonObject get(String path, JsonObject credentials) throws Exception {
        return call("GET", path, null, credentials);
    }

    /**
     * Reads GET /records/{id} with the given credentials; tests inspect its "data" or, after a
     * delete, its "status".
     */
    JsonObject record(int id, JsonObject credentials) throws Exception {
        return get("/records/" + id, credentials);
    }

    /** Signs in and stores the user id as the login's GET /me does. */
    JsonObject signInAs(String provider, String token, String userId) throws Exception {
        JsonObject credentials = signIn(provider, token);
        // commit() writes synchronously, so the id is stored before the activity that follows is
        // started.
        context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Configs.GULU_ME_ID, userId).commit();
        return credentials;
    }

    /** Opens the record page as RN's showRecord does, and waits for one of its states. */
    static ShopRecordFragment openRecord(MainActivity activity, int recordId, final int shownId) throws Exception {
        module(RNRecordManager.class).showRecord(1, recordId);
        final ShopRecordFragment page = screen(activity, ShopRecordFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(page, shownId).getVisibility() == View.VISIBLE;
            }
        });
        return page;
    }

    /**
     * Builds a waitFor condition that holds once the view's text equals the expected string
     * exactly.
     */
    static Callable<Boolean> shows(final BaseFragment fragment, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(fragment, id));
            }
        };
    }

    /** The system's media scanner: adds the file to the media store and answers. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Static and shared with the test, which must assign it before the scanner is reached, or
         * scanFile throws NullPointerException.
         */
        static Media media;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            media.images.add(new File(paths[0]));
            callback.onScanCompleted(paths[0], Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(media.images.size())));
        }
    }

    static CreateActivity startCreate(Intent intent) throws Exception {
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The editor is found by its tag, the fragment's simple class name.
     */
    static EditShopRecordFragment editor(CreateActivity activity) {
        return (EditShopRecordFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditShopRecordFragment.class.getSimpleName());
    }

    /** Clicks a child view of a list row, laying the list out first. */
    static void tapRow(RecyclerView list, int position, int childId) {
        // Lays the list out 800 by 6000 so rows far down have view holders, then clicks the given
        // child of the row rather than the row itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 6000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(childId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the picker through the editor's add-photo cell and checks the given rows. */
    static PickPhotosFragment openPicker(CreateActivity activity, int... rows) throws Exception {
        // countPhotos(editor) is the position of the add-photo cell, which sits after the photos:
        // with two photos it is position 2. pick(1) takes the dialog's second choice, which opens
        // the picker, and each given row's check box is ticked.
        EditShopRecordFragment editor = editor(activity);
        tapRow((RecyclerView) view(editor, R.id.recyclerview), countPhotos(editor), R.id.edit_shop_photo_item);
        pick(1);
        settle();
        PickPhotosFragment picker = (PickPhotosFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PickPhotosFragment.class.getSimpleName());
        for (int row : rows) {
            tapRow((RecyclerView) view(picker, R.id.recyclerview), row, R.id.photo_check);
        }
        return picker;
    }

    static void pickPhotos(CreateActivity activity, int... rows) throws Exception {
        // Confirms the picker's choice with its submit button, returning to the editor.
        view(openPicker(activity, rows), R.id.submit_btn).performClick();
        settle();
    }

    /** The CreateActivity that the last call started from the given activity. */
    static CreateActivity started(Activity from) throws Exception {
        // Runs queued main-looper work first, so a start requested by the preceding call has been
        // recorded, then builds the CreateActivity from the next started intent, consuming it.
        shadowOf(Looper.getMainLooper()).idle();
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    static boolean shown(BaseFragment fragment, int id) {
        return view(fragment, id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts adapter items whose view type is not 2; the tests use this as the number of photos,
     * and openPicker as the add cell's position.
     */
    static int countPhotos(EditShopRecordFragment editor) {
        RecyclerView list = (RecyclerView) view(editor, R.id.recyclerview);
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 2) {
                count++;
            }
        }
        return count;
    }

    static void idleFor(int ms) {
        // Advances the main looper's clock by ms, running tasks that fall due within that time,
        // such as a dialog's delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    //endregion

    @Test
    public void recordPageShowsTheServerRecordAndLikeUnlikeChangesTheCount() throws Exception {
        // Ben has already liked record 1: the first click drops the text to "1 likes" before the
        // server agrees, and the second click must restore both the server's liked flag and "2
        // likes".
        final JsonObject ben = signIn("line", "line-ben");
        MainActivity activity = startMain();
        module(RNRecordManager.class).showRecord(1, 1);
        final ShopRecordFragment page = screen(activity, ShopRecordFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(page, R.id.shop_record).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("老井火鍋 (大安店)", text(page, R.id.shop_name));
        assertEquals("湯頭很濃，鴨血必點。", text(page, R.id.review));
        assertEquals("艾咪", text(page, R.id.profile_name));
        assertEquals("2 likes", text(page, R.id.likes));
        assertEquals(1, ((android.view.ViewGroup) view(page, R.id.meals_layout)).getChildCount());

        view(page, R.id.like).performClick();
        assertEquals("1 likes", text(page, R.id.likes));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return record(1, ben).getAsJsonObject("data").get("likes").getAsInt() == 1;
            }
        });
        view(page, R.id.like).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return record(1, ben).getAsJsonObject("data").get("liked").getAsBoolean();
            }
        });
        assertEquals("2 likes", text(page, R.id.likes));
    }

    @Test
    public void uncollectAndCollectTheRecordsShop() throws Exception {
        final JsonObject amy = signInAs("facebook", "fb-amy", "amy");
        MainActivity activity = startMain();
        // Record 3 is ben's at shop 2, which amy has collected (collection 1).
        ShopRecordFragment page = openRecord(activity, 3, R.id.shop_record);
        assertEquals("Saved", text(page, R.id.like_shop_text));

        // Unsaving asks for confirmation and then must leave amy with no collections; saving again
        // needs no confirmation and must collect shop 2.
        view(page, R.id.like_shop_layout).performClick();
        confirm();
        waitFor(shows(page, R.id.like_shop_text, "Save"));
        assertEquals(0, get("/collections", amy).getAsJsonArray("data").size());

        view(page, R.id.like_shop_layout).performClick();
        waitFor(shows(page, R.id.like_shop_text, "Saved"));
        assertEquals(2, get("/collections", amy).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("shop").get("id").getAsInt());
    }

    @Test
    public void aRefusedSaveLeavesTheShopUnsaved() throws Exception {
        signInAs("facebook", "fb-amy", "amy");
        MainActivity activity = startMain();
        // Record 4 is ben's at shop 1, which amy has not collected; her session has run out.
        ShopRecordFragment page = openRecord(activity, 4, R.id.shop_record);
        // Replacing the stored authorization with "expired" makes the save request fail, and the
        // label must stay "Save".
        context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Configs.GULU_AUTHORIZATION, "expired").commit();
        view(page, R.id.like_shop_layout).performClick();
        waitForDialog(context().getString(R.string.unauthorized_error));
        assertEquals("Save", text(page, R.id.like_shop_text));
    }

    @Test
    public void ownerDeletesTheRecordFromItsMenu() throws Exception {
        final JsonObject amy = signInAs("facebook", "fb-amy", "amy");
        MainActivity activity = startMain();
        ShopRecordFragment page = openRecord(activity, 2, R.id.shop_record);
        // The second entry of the more menu is delete; after confirming, the server must answer
        // UNKNOWN_REQUEST for the record, a "Deleted" dialog must show, and 1100 ms later the
        // record page must be gone.
        view(page, R.id.more_btn).performClick();
        pick(1);
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "UNKNOWN_REQUEST".equals(record(2, amy).get("status").getAsString());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Deleted".equals(dialog().getTitleView().getText().toString());
            }
        });
        idleFor(1100);
        assertTrue(!(activity.getActiveFragment() instanceof ShopRecordFragment));
    }

    @Test
    public void failedDeleteShowsItsDialogAndPrivateOrMissingRecordsShowTheirViews() throws Exception {
        JsonObject amy = signInAs("facebook", "fb-amy", "amy");
        MainActivity activity = startMain();
        ShopRecordFragment page = openRecord(activity, 2, R.id.shop_record);
        // The record is deleted on the server before the app tries, so the app's own delete fails
        // and must show "Delete failed".
        call("DELETE", "/records/2", null, amy);
        view(page, R.id.more_btn).performClick();
        pick(1);
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Delete failed".equals(dialog().getTitleView().getText().toString());
            }
        });

        signInAs("line", "line-ben", "ben");
        // Cathy's account is private and ben does not follow her.
        assertEquals("This record is private.", text(openRecord(activity, 5, R.id.forbidden), R.id.forbidden));
        openRecord(activity, 999, R.id.not_found_layout);
    }

    @Test
    @Config(shadows = Scanner.class)
    public void createRecordOfAShopWithPickedAndTakenPhotosPostsItAndItsPhotos() throws Exception {
        JsonObject ben = signInAs("line", "line-ben", "ben");
        // Scanner.media is set before any photo is taken, as scanFile requires.
        Scanner.media = Media.install(3);
        // A camera activity with an IMAGE_CAPTURE filter in the default category is registered so
        // the capture intent resolves to something.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        ActivityController<MainActivity> mainController = startMainController();
        MainActivity main = mainController.get();

        JavaOnlyMap shop = new JavaOnlyMap();
        shop.putInt("id", 2);
        shop.putString("name", "麵屋一燈");
        module(RNRecordManager.class).createRecord(1, shop);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CreateActivity> controller = Robolectric.buildActivity(CreateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CreateActivity activity = controller.get();
        settle();
        EditShopRecordFragment editor = editor(activity);
        assertEquals("麵屋一燈", text(editor, R.id.choose_shop_name));

        view(editor, R.id.star4).performClick();
        ((EditText) view(editor, R.id.review_edit_text)).setText("湯頭清爽");
        ((EditText) view(editor, R.id.edit_shop_meal_name_et)).setText("沾麵");
        ((EditText) view(editor, R.id.edit_shop_meal_price_et)).setText("280");
        // Rows 0 and 2 of the picker are ticked, so the editor holds 2 photos and its add cell
        // moves to position 2.
        pickPhotos(activity, 0, 2);
        assertEquals(2, countPhotos(editor));

        // The camera: the add cell's first choice starts it for request 8888 with an output file.
        tapRow((RecyclerView) view(editor, R.id.recyclerview), 2, R.id.edit_shop_photo_item);
        pick(0);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8888, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file is written under external storage at the URI's path with its leading
        // "/external" removed, where the app will read it after the capture.
        Media.jpeg(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length())));
        // The activity is paused and stopped before the result arrives and then restarted, as when
        // returning from a real camera; the taken photo must then be the third.
        controller.pause().stop();
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        controller.restart().resume().postResume();
        settle();
        assertEquals(3, countPhotos(editor));

        view(editor, R.id.submit_btn).performClick();
        assertEquals("Your record has been posted.", dialogText(waitForDialog("Your record has been posted.")));
        // 2100 ms later the activity must be finishing; the created record is then checked on the
        // server by shop, stars, note, meal price and photo count.
        idleFor(2100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        mainController.pause().resume();

        JsonObject created = get("/records", ben).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(2, created.getAsJsonObject("shop").get("id").getAsInt());
        assertEquals(4, created.get("stars").getAsInt());
        assertEquals("湯頭清爽", created.get("note").getAsString());
        assertEquals(280, created.getAsJsonArray("meals").get(0).getAsJsonObject().get("price").getAsInt());
        assertEquals(3, created.getAsJsonArray("photos").size());

        ShopRecordFragment page = openRecord(main, created.get("id").getAsInt(), R.id.shop_record);
        assertEquals(3, ((ViewGroup) view(page, R.id.linear_photos_layout)).getChildCount());
        ((ViewGroup) view(page, R.id.linear_photos_layout)).getChildAt(1).performClick();
        PhotosViewerFragment viewer = screen(main, PhotosViewerFragment.class);
        assertEquals(1, ((ViewPager) view(viewer, R.id.viewPager)).getCurrentItem());
        assertEquals(3, ((ViewPager) view(viewer, R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void withoutShopStarsOrNoteEachShowsItsMessageAndThePickerStopsAtEightPhotos() throws Exception {
        signInAs("line", "line-ben", "ben");
        Media.install(9);
        MainActivity main = startMain();
        module(RNRecordManager.class).createRecord(1, null);
        CreateActivity activity = started(main);
        EditShopRecordFragment editor = editor(activity);

        // Submitting an empty form must show all three messages at once.
        view(editor, R.id.submit_btn).performClick();
        assertTrue(showsText(editor.getView(), "Please choose a shop."));
        assertTrue(showsText(editor.getView(), "Please give a rating."));
        assertTrue(showsText(editor.getView(), "Please write a review."));

        ((EditText) view(editor, R.id.review_edit_text)).setText(new String(new char[201]).replace('\0', 'x'));
        assertEquals("(201/200)", text(editor, R.id.review_text_count));
        assertTrue(!view(editor, R.id.submit_btn).isClickable());

        // Nine rows are ticked but the picker must stop at eight and toast why.
        PickPhotosFragment picker = openPicker(activity, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals("(8/8)", text(picker, R.id.photo_count));
        assertEquals("You can choose up to 8 photos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mealRowsKeepTheirTextWhenTheEditorIsRecreated() throws Exception {
        signInAs("line", "line-ben", "ben");
        ActivityController<CreateActivity> controller = Robolectric.buildActivity(CreateActivity.class,
                new Intent(context(), CreateActivity.class).putExtra(CreateActivity.CREATE_TYPE_POSITION,
                        CreateType.directly.getPosition())).setup();
        settle();
        // The price is typed before the name, and the second row is filled in full.
        ((EditText) view(editor(controller.get()), R.id.edit_shop_meal_price_et)).setText("120");
        // Each meal row holds its fields at child 1, the name EditText at 0 and the price at 1;
        // the first row has only a price, so after recreate the joined text must read
        // "/120;沾麵/280;".
        view(editor(controller.get()), R.id.add_meal_btn).performClick();
        ViewGroup second = (ViewGroup) ((ViewGroup) ((ViewGroup) view(editor(controller.get()),
                R.id.edit_meal_layout)).getChildAt(1)).getChildAt(1);
        ((EditText) second.getChildAt(0)).setText("沾麵");
        ((EditText) second.getChildAt(1)).setText("280");
        controller.recreate();
        settle();
        ViewGroup meals = (ViewGroup) view(editor(controller.get()), R.id.edit_meal_layout);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < meals.getChildCount(); i++) {
            ViewGroup fields = (ViewGroup) ((ViewGroup) meals.getChildAt(i)).getChildAt(1);
            texts.append(((EditText) fields.getChildAt(0)).getText()).append('/')
                    .append(((EditText) fields.getChildAt(1)).getText()).append(';');
        }
        assertEquals("/120;沾麵/280;", texts.toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void anEditIsSavedToItsRecordAfterTheEditorIsRecreated() throws Exception {
        JsonObject ben = signInAs("line", "line-ben", "ben");
        // Record 3 gets two photos; the second's id is kept to check that it survives the edit.
        uploadPhoto(3, ben);
        int kept = uploadPhoto(3, ben);
        Media.install(1);
        MainActivity main = startMain();
        module(RNRecordManager.class).editRecord(1, 3);
        shadowOf(Looper.getMainLooper()).idle();
        final ActivityController<CreateActivity> controller = Robolectric.buildActivity(CreateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "雞白湯拉麵一流。".equals(text(editor(controller.get()), R.id.review_edit_text));
            }
        });
        ((EditText) view(editor(controller.get()), R.id.review_edit_text)).setText("換了湯頭");
        // Deleting position 0 removes the first upload before the recreate, leaving only the kept
        // photo.
        tapRow((RecyclerView) view(editor(controller.get()), R.id.recyclerview), 0, R.id.photo_delete);
        controller.recreate();
        settle();
        // A photo picked now goes in after the loaded one that is left.
        pickPhotos(controller.get(), 0);
        assertEquals(2, countPhotos(editor(controller.get())));
        view(editor(controller.get()), R.id.submit_btn).performClick();
        assertEquals("Update completed", dialogText(waitForDialog("Update completed")));
        JsonObject record = record(3, ben).getAsJsonObject("data");
        assertEquals("換了湯頭", record.get("note").getAsString());
        assertEquals(2, record.getAsJsonArray("photos").size());
        assertEquals(kept, record.getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsInt());
        controller.pause().stop().destroy();
    }

    @Test
    public void recordOfACustomShopIsPostedWithItsNameAndAddress() throws Exception {
        JsonObject ben = signInAs("line", "line-ben", "ben");
        MainActivity main = startMain();
        ActivityUtils.gotoCreateActivity(main, CreateType.customShop);
        CreateActivity activity = started(main);
        EditShopRecordFragment editor = editor(activity);
        assertTrue(shown(editor, R.id.custom_shop_layout));
        // With the custom-shop form shown, submitting without a name must show its message; once
        // posted, the server's shop must carry the typed name and address and be pending.
        view(editor, R.id.submit_btn).performClick();
        assertTrue(showsText(editor.getView(), "Please enter the shop name."));

        ((EditText) view(editor, R.id.custom_shop_name)).setText("巷口麵攤");
        ((EditText) view(editor, R.id.custom_shop_address)).setText("台北市大安區復興南路一段1號");
        view(editor, R.id.star5).performClick();
        ((EditText) view(editor, R.id.review_edit_text)).setText("便宜大碗");
        view(editor, R.id.submit_btn).performClick();
        assertEquals("Your record has been posted.", dialogText(waitForDialog("Your record has been posted.")));

        JsonObject shop = get("/records", ben).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("shop");
        assertEquals("巷口麵攤", shop.get("name").getAsString());
        assertEquals("台北市大安區復興南路一段1號", shop.get("address").getAsString());
        assertTrue(shop.get("is_pending").getAsBoolean());
    }

    @Test
    public void editingARecordRemovesAndAddsPhotosAndChangesItInPlace() throws Exception {
        JsonObject ben = signInAs("line", "line-ben", "ben");
        // Four photos are uploaded to record 3; the ids of the first and second are kept for the
        // checks after the edit.
        int first = uploadPhoto(3, ben), second = uploadPhoto(3, ben);
        uploadPhoto(3, ben);
        uploadPhoto(3, ben);
        Media.install(2);
        ActivityController<MainActivity> mainController = startMainController();
        MainActivity main = mainController.get();
        final ShopRecordFragment page = openRecord(main, 3, R.id.shop_record);
        settle();
        // The grid's third column ends inside the grid's padding.
        ViewGroup grid = (ViewGroup) view(page, R.id.grid_photos_layout);
        // The third photo in the grid must end inside the grid's right padding.
        assertTrue(grid.getChildAt(2).getRight() <= grid.getWidth() - grid.getPaddingRight());
        module(RNRecordManager.class).editRecord(1, 3);
        CreateActivity activity = started(main);
        final EditShopRecordFragment editor = editor(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countPhotos(editor) == 4;
            }
        });
        assertEquals("雞白湯拉麵一流。", text(editor, R.id.review_edit_text));

        // After position 0 is deleted the list shifts, so position 1 is the third upload: the
        // second and fourth remain, and one picked photo makes three.
        tapRow((RecyclerView) view(editor, R.id.recyclerview), 0, R.id.photo_delete);
        tapRow((RecyclerView) view(editor, R.id.recyclerview), 1, R.id.photo_delete);
        assertEquals(2, countPhotos(editor));
        pickPhotos(activity, 1);
        assertEquals(3, countPhotos(editor));
        view(editor, R.id.star3).performClick();
        view(editor, R.id.edit_shop_meal_delete_iv).performClick();
        // The shop picker (a search screen) answers with this event.
        EventService.getInstance().post(new ShopSelectedEvent(
                new Gson().fromJson("{\"id\":1,\"name\":\"老井火鍋\"}", Shop.class)));
        ((EditText) view(editor, R.id.review_edit_text)).setText("換了湯頭");
        view(editor, R.id.submit_btn).performClick();
        assertEquals("Update completed", dialogText(waitForDialog("Update completed")));

        // The edit must change record 3 in place: the new note, shop 1, no meals, three photos
        // with the second upload first and the first upload gone, and still only two records for
        // ben.
        JsonObject record = record(3, ben).getAsJsonObject("data");
        assertEquals("換了湯頭", record.get("note").getAsString());
        assertEquals(1, record.getAsJsonObject("shop").get("id").getAsInt());
        assertEquals(0, record.getAsJsonArray("meals").size());
        assertEquals(3, record.getAsJsonArray("photos").size());
        assertEquals(second, record.getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(first != record.getAsJsonArray("photos").get(2).getAsJsonObject().get("id").getAsInt());
        assertEquals(2, get("/records", ben).getAsJsonArray("data").size());

        // Back on the record page, which reloads: 5 stars and a 4-photo grid become 3 and a list.
        mainController.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) view(page, R.id.linear_photos_layout)).getChildCount() == 3;
            }
        });
        assertEquals(0, ((ViewGroup) view(page, R.id.grid_photos_layout)).getChildCount());
        assertTrue(!shown(page, R.id.star2) && shown(page, R.id.star3));
    }

    int uploadPhoto(int recordId, JsonObject credentials) throws Exception {
        // Posts a JPEG written to the cache dir as a multipart "file" part to
        // /records/{id}/photos?type=0, with X-Identity and X-Authorization taken from the
        // credentials, and returns the new photo's "data.id".
        byte[] jpeg = java.nio.file.Files.readAllBytes(Media.jpeg(new File(context().getCacheDir(), "upload.jpg")).toPath());
        Request request = new Request.Builder().url(server.url() + "/records/" + recordId + "/photos?type=0")
                .header("X-Identity", credentials.get(Configs.GULU_IDENTITY).getAsString())
                .header("X-Authorization", credentials.get(Configs.GULU_AUTHORIZATION).getAsString())
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "f.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), jpeg)).build()).build();
        // The request runs synchronously on the test thread, so the photo exists on the server
        // before the method returns.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).getAsJsonObject("data").get("id").getAsInt();
    }

    @Test
    public void activityTabListsFollowedPeoplesRecordsPagesAndLikes() throws Exception {
        final JsonObject amy = signInAs("facebook", "fb-amy", "amy");
        JsonObject ben = signIn("line", "line-ben");
        // Ben posts eight more records to shop 1, so the feed has more than one page.
        for (int i = 0; i < 8; i++) {
            call("POST", "/records", "{\"shop_id\":1,\"stars\":3,\"note\":\"第" + i + "次\"}", ben);
        }
        signInAs("facebook", "fb-amy", "amy");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.navigation_bar)).getTabAt(0).select();
        final ActivitiesFragment feed = screen(main, ActivitiesFragment.class);
        final RecyclerView list = (RecyclerView) view(feed, R.id.recyclerview);
        // Ben's 2 + 8 records and cathy's 2, ten to a page.
        waitFor(rows(list, 10));
        final int id = ((ShopRecordsAdapter) list.getAdapter()).getItem(0).getId();
        // Liking the first record must set the server's liked flag for amy and show "1 likes" in
        // that row.
        tapRow(list, 0, R.id.like);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return record(id, amy).getAsJsonObject("data").get("liked").getAsBoolean();
            }
        });
        assertEquals("1 likes", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.likes)).getText().toString());

        // Scrolling to the last row and idling 3000 ms must load the next page, bringing the
        // record rows from 10 to 12.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(3000);
        waitFor(rows(list, 12));
    }

    @Test
    public void activityTabOfSomeoneFollowingNobodyShowsTheEmptyMessage() throws Exception {
        // This user follows nobody, so the feed must show "Nothing here yet.".
        signIn("line", "line-local-token");
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.navigation_bar)).getTabAt(0).select();
        final ActivitiesFragment feed = screen(main, ActivitiesFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsText(feed.getView(), "Nothing here yet.");
            }
        });
    }

    /**
     * Counts only items whose view type lies between VIEW_TYPE_RECORD and VIEW_TYPE_RECORD_PHOTO
     * inclusive, so other item types are ignored, and holds only when the count equals the
     * expected number exactly.
     */
    static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int records = 0;
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    int type = list.getAdapter().getItemViewType(i);
                    records += type >= ShopRecordsAdapter.VIEW_TYPE_RECORD
                            && type <= ShopRecordsAdapter.VIEW_TYPE_RECORD_PHOTO ? 1 : 0;
                }
                return records == count;
            }
        };
    }

    /**
     * Depth-first: returns the first EditText found in the view or its descendants, or null when
     * there is none.
     */
    static View firstEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches the whole text and also requires isShown(), so a hidden message with the same text
     * does not count.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
