/*
 * Robolectric tests that drive MainActivity through the search screens, using AppTestCase helpers
 * such as signIn, call, settle, waitFor and server. Each test sets the simulated location state
 * with locate and starts the signed-in main screen with startSignedIn, which records its
 * controller so destroyActivities can tear it down. It then moves around through toolbar actions,
 * search-bar submissions, row clicks and touch taps, and reads what is shown by walking the view
 * tree with texts, find and first. Results arrive asynchronously, so waitForTexts and waitFor poll
 * until the expected screen and row count appear. Some tests write history entries straight
 * through SearchPresenter before opening the hub.
 */
package tw.norratec.gulu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import tw.norratec.gulu.enums.SearchType;
import tw.norratec.gulu.model.MetaResult;
import tw.norratec.gulu.model.Photo;
import tw.norratec.gulu.model.Shop;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.FilterPlacePresenter;
import tw.norratec.gulu.presenter.SearchPresenter;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.FilterPlaceFragment;
import tw.norratec.gulu.ui.fragment.SearchFragment;
import tw.norratec.gulu.ui.fragment.SearchHistoryFragment;
import tw.norratec.gulu.ui.fragment.SearchNearbyFragment;
import tw.norratec.gulu.ui.fragment.UserFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search hub of the HOME tab with the nearby shops, the place filter and the
 * location prompts; text search of users and shops; the search history.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class SearchTest extends AppTestCase {

    /**
     * Every activity started by startSignedIn, in start order; the history test relies on index 0
     * being the activity it recreates.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void destroyActivities() {
        // Their fragments would otherwise stay subscribed to the app-wide event bus.
        for (ActivityController<?> controller : controllers) {
            // Walks each activity down its lifecycle in the usual order, so its fragments get
            // their normal teardown callbacks.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeSearchListsTheShopsNearestToTheDevice() throws Exception {
        // A known location with GPS on and permission granted lets the hub load nearby shops
        // without any prompt.
        locate(at(25.0366, 121.5676), true, true);
        MainActivity activity = startSignedIn();
        openSearchHub(activity);
        // Waits for at least 8 shop rows; checking the first two and the eighth pins the order the
        // server returns for this point.
        List<String> names = waitForTexts(activity, SearchNearbyFragment.class, R.id.shop_name, 8);
        assertEquals(Arrays.asList("晨光咖啡", "炭火燒肉屋"), names.subList(0, 2));
        assertEquals("逢甲大腸包小腸", names.get(7));
    }

    @Test
    public void aPickedHotspotListsItsShops() throws Exception {
        locate(at(25.0366, 121.5676), true, true);
        MainActivity activity = startSignedIn();
        // Fills the place table before the filter screen opens, so that screen has rows; it then
        // waits for at least 5 titles.
        loadPlaces(activity);
        openSearchHub(activity);
        activity.getActiveFragment().getView().findViewById(R.id.filter_place_edit).performClick();
        waitForTexts(activity, FilterPlaceFragment.class, R.id.filter_title_text, 5);
        // The city is tapped first, then the hotspot that appears under it, each through the
        // window's touch dispatch rather than performClick.
        tap(activity.getActiveFragment(), R.id.filter_title_text, "台北市");
        tap(activity.getActiveFragment(), R.id.filter_title_text, "信義商圈");
        assertEquals(Arrays.asList("晨光咖啡", "炭火燒肉屋"), waitForTexts(activity, SearchNearbyFragment.class, R.id.shop_name, 2));
        // After a pick, the filter field shows the chosen hotspot's name as its hint.
        assertEquals("信義商圈", ((TextView) activity.getActiveFragment().getView().findViewById(R.id.filter_place_edit)).getHint().toString());
    }

    @Test
    public void withGpsOffOrNoPermissionThePromptsShowUntilTheShopsCanLoad() throws Exception {
        // GPS off and permission denied, so the first prompt the hub raises is the GPS-disabled
        // dialog.
        locate(at(25.0366, 121.5676), false, false);
        final MainActivity activity = startSignedIn();
        openSearchHub(activity);
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.gps_disable), dialog.getTitleView().getText().toString());
        // The positive button is expected to start the location-source settings screen for a
        // result.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The user turns location on and comes back; the permission is asked next.
        locate(at(25.0366, 121.5676), true, false);
        // Returning that result with GPS now on makes the screen move on to asking for the
        // permission.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        settle();
        // The request must use code 9999, and no shop rows may show while permission is still
        // missing.
        assertEquals(9999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(texts(activity.getActiveFragment(), R.id.shop_name).isEmpty());

        locate(at(25.0366, 121.5676), true, true);
        // The device state is switched to granted first, then the grant is reported with the same
        // request code and the permission array from Configs.
        activity.onRequestPermissionsResult(9999, Configs.LOCATE_PERMISSIONS_CONTACT,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("晨光咖啡", waitForTexts(activity, SearchNearbyFragment.class, R.id.shop_name, 8).get(0));
    }

    @Test
    public void textSearchListsMatchingUsersAndShopsAndOneCharacterShowsTheHint() throws Exception {
        // Another account must carry a matching name before the search, so the user results have
        // something to list.
        addUser(this, "咖啡控");
        // No fix yet: the search waits for the first one.
        locate(null, true, true);
        MainActivity activity = startSignedIn();
        openSearchHub(activity);
        // A one-character query only raises the hint toast and leaves the hub in place.
        submit(activity.getActiveFragment(), "咖");
        assertEquals(context().getString(R.string.please_enter_more_search_texts), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getActiveFragment() instanceof SearchNearbyFragment);

        submit(activity.getActiveFragment(), "咖啡");
        // The first location reading arrives after the two-character query is submitted; the
        // results are awaited only after that.
        shadowOf(locationService()).simulateLocation(at(25.0366, 121.5676));
        assertEquals(Arrays.asList("晨光咖啡"), waitForTexts(activity, SearchFragment.class, R.id.shop_name, 1));
        assertEquals(Arrays.asList("咖啡控"), texts(activity.getActiveFragment(), R.id.user_name));
    }

    @Test
    public void userSearchListsUsersOnly() throws Exception {
        addUser(this, "咖啡控");
        locate(at(25.0366, 121.5676), true, true);
        final MainActivity activity = startSignedIn();
        ((TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        settle();
        activity.getActiveFragment().getView().findViewById(R.id.profile_followers_layout).performClick();
        settle();
        Toolbar toolbar = (Toolbar) activity.getActiveFragment().getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        settle();
        submit(activity.getActiveFragment(), "咖啡");
        assertEquals(Arrays.asList("咖啡控"), waitForTexts(activity, SearchFragment.class, R.id.user_name, 1));
        // No shop rows may appear, even though this query matches a shop in the other tests.
        assertTrue(texts(activity.getActiveFragment(), R.id.shop_name).isEmpty());
    }

    @Test
    public void aTappedResultGoesIntoTheHistoryAndOpensFromThere() throws Exception {
        locate(at(25.0366, 121.5676), true, true);
        MainActivity activity = startSignedIn();
        openSearchHub(activity);
        // This query matches a user id; the opened user screen carries the same value as its
        // user_id argument.
        submit(activity.getActiveFragment(), "ben");
        waitForTexts(activity, SearchFragment.class, R.id.user_name, 1);
        click(activity.getActiveFragment(), R.id.user_name, "阿斌");
        assertEquals("ben", activity.getActiveFragment().getArguments().getString("user_id"));
        // Two back presses leave the opened screen and the results screen, so the next query
        // starts from the hub.
        activity.onBackPressed();
        activity.onBackPressed();
        settle();
        submit(activity.getActiveFragment(), "燒肉");
        waitForTexts(activity, SearchFragment.class, R.id.shop_name, 1);
        click(activity.getActiveFragment(), R.id.shop_name, "炭火燒肉屋");
        assertTrue(activity.getActiveFragment() instanceof ShopFragment);
        activity.onBackPressed();
        activity.onBackPressed();
        settle();

        // The hub shows the newest entries first, and a tapped entry opens again.
        BaseFragment hub = activity.getActiveFragment();
        assertTrue(hub instanceof SearchNearbyFragment);
        // The shop tapped last is the newest history entry, so it heads the hub's shop rows.
        assertEquals("炭火燒肉屋", texts(hub, R.id.shop_name).get(0));
        assertEquals(Arrays.asList("阿斌"), texts(hub, R.id.user_name));
        click(hub, R.id.shop_name, "炭火燒肉屋");
        // Tapping the history entry opens the shop again with id 5.
        assertEquals(5, activity.getActiveFragment().getArguments().getInt("id"));
        activity.onBackPressed();
        settle();
        click(activity.getActiveFragment(), R.id.user_name, "阿斌");
        assertTrue(activity.getActiveFragment() instanceof UserFragment);
    }

    @Test
    public void historyKeepsTheLast20AndTheHubShows3() throws Exception {
        locate(at(25.0366, 121.5676), true, true);
        MainActivity activity = startSignedIn();
        // The presenter is built with a null second argument just to write history that the hub
        // later reads.
        SearchPresenter presenter = new SearchPresenter(activity, null, SearchType.all);
        presenter.saveSearchInHistory(new User("u1", "使用者一", null, null));
        // The short pauses keep consecutive saves in distinct milliseconds.
        Thread.sleep(2);
        presenter.saveSearchInHistory(new User("u2", "使用者二", null, null));
        // 2 users plus 21 shops make 23 entries; keeping the last 20 drops the three oldest, both
        // users and shop 1, so the full list runs from shop 21 down to shop 2 with no user rows.
        for (int i = 1; i <= 21; i++) {
            Thread.sleep(2);
            presenter.saveSearchInHistory(new Shop(100 + i, "店" + i, null, null, "地址" + i, null));
        }
        openSearchHub(activity);
        settle();
        BaseFragment hub = activity.getActiveFragment();
        // The hub shows only the 3 newest entries.
        assertEquals(Arrays.asList("店21", "店20", "店19"), texts(hub, R.id.shop_name).subList(0, 3));
        click(hub, R.id.history_more_text, context().getString(R.string.show_more));

        BaseFragment history = activity.getActiveFragment();
        assertTrue(history instanceof SearchHistoryFragment);
        List<String> names = texts(history, R.id.shop_name);
        assertEquals(20, names.size());
        assertEquals("店21", names.get(0));
        assertEquals("店2", names.get(19));
        assertTrue(texts(history, R.id.user_name).isEmpty());
        // A recreated screen still shows the list.
        controllers.get(0).recreate();
        settle();
        activity = (MainActivity) controllers.get(0).get();
        history = activity.getActiveFragment();
        assertTrue(history instanceof SearchHistoryFragment);
        assertEquals(names, texts(history, R.id.shop_name));
        click(history, R.id.shop_name, "店21");
        // The last shop saved has id 100 + 21 = 121.
        assertEquals(121, activity.getActiveFragment().getArguments().getInt("id"));
    }

    @Test
    public void aHistoryRowShowsItsShopsPhoto() throws Exception {
        locate(at(25.0366, 121.5676), true, true);
        MainActivity activity = startSignedIn();
        Shop shop = new Shop(5, "炭火燒肉屋", null, null, "地址", null);
        // Nothing serves this address, so the row ends on the failed-load image, not the empty-photo one.
        shop.setMainPhoto(new Photo(9, server.url() + "/none.jpg"));
        new SearchPresenter(activity, null, SearchType.all).saveSearchInHistory(shop);
        openSearchHub(activity);
        View row = find(activity.getActiveFragment().getView(), R.id.shop_name, "炭火燒肉屋");
        // Climbs to the row view directly under the RecyclerView, so the photo is looked up inside
        // that one row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        final ImageView photo = (ImageView) row.findViewById(R.id.shop_photo);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the photo's drawable was created from the failure resource, since
                // loading ends only after the request fails.
                return photo.getDrawable() != null
                        && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.photo_fail_140x140;
            }
        });
    }

    // -- helpers

    /** A new account with this name, made by another client. */
    static void addUser(AppTestCase test, String name) throws Exception {
        // The login yields credentials for a second account; the name is spliced into the JSON
        // body as is, so it must not hold a double quote or backslash.
        JsonObject credentials = test.login("line", "line-local-token");
        test.call("PATCH", "/me", "{\"name\":\"" + name + "\"}", credentials);
    }

    /** Signs in as amy and opens the main screen, as the launcher does for a signed-in user. */
    private MainActivity startSignedIn() throws Exception {
        signIn("facebook", "fb-amy");
        // setup drives the activity through create, start and resume before the test touches it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Recorded so destroyActivities tears it down after the test.
        controllers.add(main);
        settle();
        return main.get();
    }

    /** Stores the places of GET /meta as the start-up does. */
    private void loadPlaces(Activity activity) throws Exception {
        // Parses the data member of the response into MetaResult.
        MetaResult meta = new Gson().fromJson(call("GET", "/meta", null, null).get("data"), MetaResult.class);
        // Writes the cities straight into the presenter's place database field; the presenter gets
        // a null second argument.
        new FilterPlacePresenter(activity, null, FilterPlaceFragment.SEARCH).mPlacesDBManager.insertItems(meta.getCities());
    }

    /**
     * Builds a GPS-provider location with accuracy 10, stamped with the current wall-clock time.
     */
    static Location at(double lat, double lng) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static android.location.LocationManager locationService() {
        return (android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /** The device's last known location (none when null), whether GPS is on, and whether location is allowed. */
    static void locate(Location known, boolean gps, boolean allowed) {
        // GPS and network providers are switched together, so the gps flag stands for location
        // being on at all.
        shadowOf(locationService()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationService()).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, gps);
        // A null location clears the last known GPS location.
        shadowOf(locationService()).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, known);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (allowed) {
            // Fine and coarse location are granted or denied as a pair.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
    }

    /** The search action of the HOME tab's toolbar. */
    private static void openSearchHub(final MainActivity activity) throws Exception {
        // The active fragment must have a toolbar holding the action_search item.
        Toolbar toolbar = (Toolbar) activity.getActiveFragment().getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // Waits until the hub is the active fragment, then settles so its first loading can run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getActiveFragment() instanceof SearchNearbyFragment;
            }
        });
        settle();
    }

    /** Types the text into the screen's search bar and presses the keyboard's search key. */
    static void submit(BaseFragment fragment, String text) throws Exception {
        // The search view is a container, so the first EditText inside it, depth-first, is the
        // field typed into.
        EditText field = (EditText) first(fragment.getView().findViewById(R.id.search_view), EditText.class);
        field.setText(text);
        // onEditorAction runs the field's action listener as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Waits until a screen of this class shows at least count views with this id, and returns their texts. */
    static List<String> waitForTexts(final Activity activity, final Class<?> screen, final int id, final int count) throws Exception {
        // Both the screen class and the row count must hold, so rows still shown by an earlier
        // screen can't satisfy the wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BaseFragment fragment = ((tw.norratec.gulu.ui.activity.BaseActivity) activity).getActiveFragment();
                return screen.isInstance(fragment) && texts(fragment, id).size() >= count;
            }
        });
        // Returns every matching text, which can be more than count.
        return texts(((tw.norratec.gulu.ui.activity.BaseActivity) activity).getActiveFragment(), id);
    }

    /** The texts of the shown views with this id on the fragment's screen, top to bottom. */
    static List<String> texts(BaseFragment fragment, int id) {
        List<String> list = new ArrayList<>();
        collect(fragment.getView(), id, list);
        return list;
    }

    private static void collect(View view, int id, List<String> list) {
        // A view that is not VISIBLE is pruned along with its whole subtree, so hidden rows are
        // never counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pre-order, depth-first collection yields the texts top to bottom for vertical lists.
        if (view.getId() == id && view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, list);
            }
        }
    }

    /** Clicks the list row that shows this text. */
    static void click(BaseFragment fragment, int id, String text) throws Exception {
        // find returns null when no view matches, and the climb below then fails on that null.
        View view = find(fragment.getView(), id, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // The click goes to the row directly under the RecyclerView, where row click listeners are
        // set.
        view.performClick();
        settle();
    }

    /** A finger tap (down, up) on the view that shows this text. */
    static void tap(BaseFragment fragment, int id, String text) throws Exception {
        View view = find(fragment.getView(), id, text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is the view's center in window coordinates, because the events are
        // dispatched from the decor view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = fragment.getActivity().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, with the up event 50 ms later, so together they
        // form one short tap on whatever view lies under that point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    static View find(View view, int id, String text) {
        // Returns the first match in depth-first order; unlike collect, it also searches views
        // that are not visible.
        if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither this view nor any descendant matches.
        return null;
    }

    /**
     * Returns the view itself when it has the type, otherwise its first descendant of that type
     * depth-first, or null if there is none.
     */
    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
