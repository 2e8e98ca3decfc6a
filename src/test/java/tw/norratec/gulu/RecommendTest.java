/*
 * Robolectric tests drive the RECOMMEND tab of MainActivity and the RecommendActivity it starts,
 * checking the shop names the screens show against what the server returns for each filter. Before
 * each test, fillMetaTables signs in and copies the server's /meta lists into the local tables
 * that the filter screens read. A test fakes a GPS fix with locate, opens the tab with
 * openRecommendTab, sets filters through click, pickInDialog, tapRow and touchRow, and calls go()
 * to follow Go into the result screen. Every interaction helper calls settle() before returning,
 * so assertions run after the click has been handled. All view helpers read the field main, so
 * openRecommendTab must run before any of them.
 */
package tw.norratec.gulu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Callback;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.enums.TabPage;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.io.DBHelper;
import tw.norratec.gulu.io.PlacesDBManager;
import tw.norratec.gulu.io.PriceRangeDBManager;
import tw.norratec.gulu.io.RadiusDBManager;
import tw.norratec.gulu.model.MetaResult;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.reactnative.RNShopManager;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.activity.RecommendActivity;
import tw.norratec.gulu.ui.fragment.FilterCategoryFragment;
import tw.norratec.gulu.ui.fragment.FilterPickLocationFragment;
import tw.norratec.gulu.ui.fragment.FilterPlaceFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommend a shop: the RECOMMEND tab's filters (place, radius, price, category) from the
 * local meta tables, Go, and the result screen listing what the server suggests for them.
 */
public class RecommendTest extends AppTestCase {

    /**
     * Set only by openRecommendTab; click, text, tapRow, touchRow, selectTab and go all
     * dereference it, so calling them first throws NullPointerException.
     */
    private MainActivity main;

    /**
     * Runs before every test: signs in as fb-amy, parses the "data" member of GET /meta into a
     * MetaResult and inserts its cities, radius values, categories and price ranges through one
     * shared DBHelper, which is closed at the end.
     */
    @Before
    public void fillMetaTables() throws Exception {
        signIn("facebook", "fb-amy");
        MetaResult meta = new Gson().fromJson(call("GET", "/meta", null, null).get("data"), MetaResult.class);
        DBHelper db = new DBHelper(context());
        new PlacesDBManager(context(), db).insertItems(meta.getCities());
        new RadiusDBManager(context(), db).insertItems(meta.getRadius());
        new CategoryDBManager(context(), db).insertItems(meta.getCategories());
        new PriceRangeDBManager(context(), db).insertItems(meta.getPriceRanges());
        db.close();
    }

    /** Grants the location permission and gives the GPS a fix there. */
    private static void locate(double lat, double lng) {
        // The permission is granted before the fix is simulated, so the app can read the location
        // that follows.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is delivered, so the location arrives from an
        // enabled provider.
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(system).simulateLocation(location);
    }

    /**
     * The enum's getIndex() is used directly as the tab position in the navigation bar.
     */
    private void selectTab(TabPage page) throws Exception {
        ((TabLayout) main.findViewById(R.id.navigation_bar)).getTabAt(page.getIndex()).select();
        settle();
    }

    private void openRecommendTab() throws Exception {
        // setup() takes the activity through create, start and resume, and settle() then lets its
        // start-up finish before the tab is switched.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        selectTab(TabPage.RECOMMEND);
        assertTrue(main.getActiveFragment() instanceof RecommendShopFragment);
    }

    private void click(int id) throws Exception {
        main.getActiveFragment().getView().findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) main.getActiveFragment().getView().findViewById(id)).getText().toString();
    }

    /** Taps the row of a list dialog (radius, price) that shows this label. */
    private static void pickInDialog(String label) throws Exception {
        // Only the rows that exist as child views can be found by row(), so the list is measured
        // (1080 wide exactly, at most 1920 high) and laid out to its measured height first;
        // without layout it has no children and row() throws.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        row(list, label).performClick();
        settle();
    }

    /** Taps the row of the active fragment's list that shows this label. */
    private void tapRow(String label) throws Exception {
        // Clicks the row's container child when the row has one, otherwise the row itself.
        View row = row((RecyclerView) main.getActiveFragment().getView().findViewById(R.id.recyclerview), label);
        View target = row.findViewById(R.id.container);
        (target != null ? target : row).performClick();
        settle();
    }

    /** Touches (down and up) the row of the active fragment's list that shows this label. */
    private void touchRow(String label) throws Exception {
        // Unlike tapRow, sends real touch events through the list: a down at the row's centre and
        // an up 50 ms later at the same point. For a row at left 0 and 1080 wide, x is 0 + 1080 /
        // 2 = 540.
        RecyclerView list = (RecyclerView) main.getActiveFragment().getView().findViewById(R.id.recyclerview);
        View row = row(list, label);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Searches only the list's laid-out children, not every adapter item, returns the first match
     * and fails the test with an AssertionError naming the label when none matches.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the label; a label split across
     * two views, or one that is only part of a longer text, does not match.
     */
    private static boolean hasText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** Go, then the result screen started for result 7777, once its list or message shows. */
    private RecommendActivity go() throws Exception {
        click(R.id.go_btn);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7777, started.requestCode);
        Intent next = started.intent;
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        final RecommendActivity result = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });
        return result;
    }

    /**
     * Returns the shop_name texts of the laid-out rows from top to bottom; rows not laid out are
     * not included.
     */
    private static List<String> shopNames(RecommendActivity result) {
        RecyclerView list = (RecyclerView) result.findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.shop_name)).getText().toString());
        }
        return names;
    }

    /**
     * With the fix at 25.0418, 121.5437, 1 km and 200-500元 must yield exactly one shop; changing
     * only the price and pressing Go again builds a new result screen whose single row, when
     * clicked, opens ShopFragment inside RecommendActivity.
     */
    @Test
    public void nearbyWithRadiusAndPriceListsTheSuggestedShopsAndAnotherPriceChangesThem() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        click(R.id.radius_filter_btn);
        pickInDialog("1 km");
        click(R.id.price_range_btn);
        pickInDialog("200-500元");
        assertEquals("1 km", text(R.id.place_filter_radius_text));
        assertEquals("200-500元", text(R.id.price_range_text));

        RecommendActivity result = go();
        assertEquals(Collections.singletonList("麵屋一燈"), shopNames(result));

        // main still shows the recommend fragment, so the price filter is changed on the same tab
        // before the second Go.
        click(R.id.price_range_btn);
        pickInDialog("500元以上");
        result = go();
        assertEquals(Collections.singletonList("老井火鍋"), shopNames(result));

        ((RecyclerView) result.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        settle();
        assertTrue(result.getActiveFragment() instanceof ShopFragment);
    }

    @Test
    public void cityHotspotAndCategoryListTheSuggestedShops() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        // The city row is touched rather than clicked, and the hotspot row is then tapped;
        // choosing the hotspot returns to RecommendShopFragment with city and hotspot on two lines
        // of the place text.
        click(R.id.place_filter_btn);
        assertTrue(main.getActiveFragment() instanceof FilterPlaceFragment);
        touchRow("台北市");
        tapRow("信義商圈");
        assertTrue(main.getActiveFragment() instanceof RecommendShopFragment);
        assertEquals("台北市\n信義商圈", text(R.id.place_filter_place_text));
        click(R.id.category_filter_btn);
        assertTrue(main.getActiveFragment() instanceof FilterCategoryFragment);
        tapRow("燒肉");
        assertEquals("燒肉", text(R.id.category_filter_text));

        assertEquals(Collections.singletonList("炭火燒肉屋"), shopNames(go()));
    }

    @Test
    public void pointPickedOnTheMapIsWhereShopsAreSuggested() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        click(R.id.radius_filter_btn);
        pickInDialog("500 m");
        click(R.id.place_filter_btn);
        // The self-defined place row opens the map picker, FilterPickLocationFragment.
        tapRow(context().getString(R.string.filter_places_self_defined));
        Fragment map = main.getActiveFragment();
        assertTrue(map instanceof FilterPickLocationFragment);
        SupportPlaceAutocompleteFragment search = (SupportPlaceAutocompleteFragment) map.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        Address yonghe = new Address(Locale.getDefault());
        yonghe.setLatitude(25.0081);
        yonghe.setLongitude(121.5166);
        yonghe.setAddressLine(0, "永和區中正路");
        // The search fragment's geocoder is made to answer any lookup with the Yonghe address, so
        // the typed query and the IME search action below resolve to it.
        shadowOf(search.getGeocoder()).setFromLocation(Collections.singletonList(yonghe));
        EditText input = (EditText) search.getView();
        input.setText("永和");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        ViewGroup surface = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Clicking the map's last child picks the point, and its address line becomes the place
        // filter text.
        surface.getChildAt(surface.getChildCount() - 1).performClick();  // the marker's info window
        settle();
        assertTrue(main.getActiveFragment() instanceof RecommendShopFragment);
        assertEquals("永和區中正路", text(R.id.place_filter_place_text));

        assertEquals(Collections.singletonList("永和豆漿大王"), shopNames(go()));
    }

    /**
     * No locate() here, so Go finds no location permission: it must request it with code 9999, and
     * a denial must show the cannot_recommend_nearby_shop dialog.
     */
    @Test
    public void goWithoutLocationAsksForThePermissionOrWaitsForAFix() throws Exception {
        openRecommendTab();
        click(R.id.go_btn);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(9999, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        main.onRequestPermissionsResult(9999, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(context().getString(R.string.cannot_recommend_nearby_shop),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // One started activity is consumed and no other may follow, so the result screen was never
        // started.
        shadowOf(main).getNextStartedActivity();  // the system's permission screen
        assertNull(shadowOf(main).getNextStartedActivity());

        // Allowed, but no fix yet: the user is asked to wait.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.go_btn);
        assertEquals(context().getString(R.string.locating_please_wait), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The tutorial dialog must appear when the tab is selected again, and after its positive
     * button is clicked a further round trip must not add a shown dialog.
     */
    @Test
    public void guideShowsWhenTheTabComesBackUntilConfirmed() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        selectTab(TabPage.HOME);
        selectTab(TabPage.RECOMMEND);
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(context().getString(R.string.recommend_tutorial), guide.getContentView().getText().toString());
        guide.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        int shown = ShadowDialog.getShownDialogs().size();
        selectTab(TabPage.HOME);
        selectTab(TabPage.RECOMMEND);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * 500 m with the café category gives an empty result; 3 km with the stored authorization
     * replaced by "expired" gives the error message. The real value is restored before the message
     * is tapped, so the reload succeeds and lists one shop.
     */
    @Test
    public void resultScreenShowsNoMatchReloadsAfterAnErrorAndShowsSnackbars() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        click(R.id.radius_filter_btn);
        pickInDialog("500 m");
        click(R.id.category_filter_btn);
        tapRow("咖啡廳");
        TextView message = (TextView) go().findViewById(R.id.empty_text);
        assertEquals(context().getString(R.string.recommend_result_empty), message.getText().toString());

        click(R.id.radius_filter_btn);
        pickInDialog("3 km");
        // The current authorization is kept so it can be written back after the failing request.
        SharedPreferences prefs = context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE);
        String authorization = prefs.getString(Configs.GULU_AUTHORIZATION, null);
        prefs.edit().putString(Configs.GULU_AUTHORIZATION, "expired").commit();
        final RecommendActivity result = go();
        message = (TextView) result.findViewById(R.id.empty_text);
        assertEquals(context().getString(R.string.error_occurred_tap_to_reload), message.getText().toString());
        prefs.edit().putString(Configs.GULU_AUTHORIZATION, authorization).commit();
        message.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shopNames(result).isEmpty();
            }
        });
        assertEquals(Collections.singletonList("晨光咖啡"), shopNames(result));

        // JavaScript's snackbar (e.g. after collecting a shop) shows here; its action calls back.
        final boolean[] called = {false};
        module(RNManager.class).showSnackbar(null, "Collected", new Callback() {
            @Override
            public void invoke(Object... args) {
                called[0] = true;
            }
        });
        settle();
        assertEquals("Collected", ((TextView) result.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        result.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(called[0]);
    }

    @Test
    public void theResultScreenOpensAShopInTheModeJavaScriptAsksFor() throws Exception {
        locate(25.0418, 121.5437);
        openRecommendTab();
        RecommendActivity result = go();
        // JavaScript asks for the recommendation mode; the opened ShopFragment must carry that
        // mode's index under the "mode" argument.
        module(RNShopManager.class).showShopWithMode(null, 1, false, ShopMode.recommendation.getIndex());
        settle();
        assertTrue(result.getActiveFragment() instanceof ShopFragment);
        assertEquals(ShopMode.recommendation.getIndex(), result.getActiveFragment().getArguments().getInt("mode"));
    }
}
