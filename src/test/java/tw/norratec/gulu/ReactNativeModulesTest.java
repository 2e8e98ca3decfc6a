/*
 * These tests sign in through startMain, which also records the signed-in user's id in the shared
 * preferences and builds MainActivity; then they call bridge module methods directly and check the
 * results. The checks cover which fragment becomes active, the module name and props of its React
 * root view, the last emitted event, any dialog shown and any intent started. The shown, opened
 * and lastEvent helpers read the activity and emitted-event state that every test shares, and
 * Answer records what a module passes to a callback or promise. Each test must call startMain
 * first, because every helper dereferences the activity field it sets.
 */
package tw.norratec.gulu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import tw.norratec.gulu.enums.CollectionMode;
import tw.norratec.gulu.enums.ShopMode;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.reactnative.RNCollectionManager;
import tw.norratec.gulu.reactnative.RNDiscoveryManager;
import tw.norratec.gulu.reactnative.RNExploreManager;
import tw.norratec.gulu.reactnative.RNFIRAnalyticsManager;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.reactnative.RNPhotoBrowserManager;
import tw.norratec.gulu.reactnative.RNPopularShopManager;
import tw.norratec.gulu.reactnative.RNRecommendManager;
import tw.norratec.gulu.reactnative.RNRecordManager;
import tw.norratec.gulu.reactnative.RNShopManager;
import tw.norratec.gulu.reactnative.RNVoteManager;
import tw.norratec.gulu.reactnative.widget.RNDialogAndroid;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.ui.fragment.BindingTutorialFragment;
import tw.norratec.gulu.ui.fragment.FollowingSuggestsFragment;
import tw.norratec.gulu.ui.fragment.PhotoBrowserFragment;
import tw.norratec.gulu.ui.fragment.PickCustomShopLocationFragment;
import tw.norratec.gulu.ui.fragment.PickShopFragment;
import tw.norratec.gulu.ui.fragment.ProfileFragment;
import tw.norratec.gulu.ui.fragment.RecommendShopFragment;
import tw.norratec.gulu.ui.fragment.SearchNearbyFragment;
import tw.norratec.gulu.ui.fragment.reactnative.CollectionsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.DiscoveryFragment;
import tw.norratec.gulu.ui.fragment.reactnative.EditCollectionFragment;
import tw.norratec.gulu.ui.fragment.reactnative.EditVoteFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ExploreFragment;
import tw.norratec.gulu.ui.fragment.reactnative.HomeFragment;
import tw.norratec.gulu.ui.fragment.reactnative.PopularShopsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.RecordsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.ShopFragment;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VoteFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VotersFragment;
import tw.norratec.gulu.ui.fragment.reactnative.VotesFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native side of the JavaScript screens: each React Native fragment opens its module with its
 * initial properties, and the native modules, called as the JavaScript calls them, open their
 * screens, settle their promises and callbacks and send their events.
 */
public class ReactNativeModulesTest extends AppTestCase {
    /**
     * Set only by startMain; active() and everything built on it dereference this, so calling a
     * helper before startMain throws NullPointerException.
     */
    private MainActivity activity;
    /**
     * Kept from sign-in so the config test can compare getConfig's answer with the authorization
     * value stored here.
     */
    private JsonObject credentials;

    /** Signs in as amy and opens the main screen on its HOME tab. */
    private MainActivity startMain() throws Exception {
        credentials = signIn("facebook", "fb-amy");
        // commit() writes synchronously, so the id is in preferences before the activity is built;
        // later tests expect this same id as the currentUserId prop, so the two must change
        // together.
        context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Configs.GULU_ME_ID, "amy").commit();
        // setup() runs the activity through create, start, resume and visible, so its fragments
        // and tab bar exist before the wait below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(shown(HomeFragment.class));
        return activity;
    }

    private BaseFragment active() {
        // Every notion of the current screen in these tests comes from the fragment MainActivity
        // reports as active.
        return activity.getActiveFragment();
    }

    private Callable<Boolean> shown(final Class<?> type) {
        // The condition is re-evaluated on each call and uses isInstance, so a subclass of the
        // given type also counts as shown.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(active());
            }
        };
    }

    /** Waits for the screen and returns the props its React root view started with. */
    private Bundle opened(Class<?> type, String moduleName) throws Exception {
        waitFor(shown(type));
        // The cast assumes the fragment's react_root_view is a ReactRootView; the popular-shops
        // test shows getAppProperties can return null when a screen starts without props.
        ReactRootView root = (ReactRootView) active().getView().findViewById(R.id.react_root_view);
        assertEquals(moduleName, root.getJSModuleName());
        return root.getAppProperties();
    }

    /** Taps the navigation (back or cancel) button of the shown screen's toolbar. */
    private void tapToolbarNavigation() {
        Toolbar toolbar = (Toolbar) active().getView().findViewById(R.id.toolbar);
        // Clicks the first ImageButton child in child order, which is the toolbar's navigation
        // button unless another ImageButton precedes it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    private Object[] lastEvent() {
        // Each entry holds the event name at index 0 and, where the tests read one, its payload
        // map at index 1; with no events emitted, size() - 1 is -1 and get throws.
        List<Object[]> events = react().getEmittedEvents();
        return events.get(events.size() - 1);
    }

    private static JavaOnlyArray array(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : values) {
            // Strings are pushed as strings and every other value is cast to JavaOnlyMap, so
            // passing a number here throws ClassCastException.
            if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushMap((JavaOnlyMap) value);
            }
        }
        return array;
    }

    @Test
    public void homeAndExploreTabsHostTheirModules() throws Exception {
        startMain();
        ReactRootView homeRoot = (ReactRootView) active().getView().findViewById(R.id.react_root_view);
        assertEquals("Home", homeRoot.getJSModuleName());

        ((TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(1).select();
        assertTrue(opened(ExploreFragment.class, "Explore").isEmpty());
    }

    @Test
    public void discoveryOpensFromExploreHidesTheTabBarAndLeavesOnExitPage() throws Exception {
        startMain();
        ((TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(1).select();
        waitFor(shown(ExploreFragment.class));
        // The first argument is 1 in every module call in these tests; the second, 7, comes back
        // as the discoveryId prop.
        module(RNExploreManager.class).showDiscovery(1, 7);
        Bundle props = opened(DiscoveryFragment.class, "Discovery");
        assertEquals(7, props.getInt("discoveryId"));
        assertFalse(activity.isNavigationBarShown());
        // Kept so that, after the screen is left, a null module name shows the root view was
        // unmounted.
        ReactRootView root = (ReactRootView) active().getView().findViewById(R.id.react_root_view);

        // With Discovery shown, back is forwarded to JavaScript as hardwareBackPress instead of
        // popping, and the screen stays until JavaScript calls exitPage.
        activity.onBackPressed();
        assertEquals("hardwareBackPress", lastEvent()[0]);
        assertTrue(active() instanceof DiscoveryFragment);

        module(RNDiscoveryManager.class).exitPage();
        waitFor(shown(ExploreFragment.class));
        assertTrue(activity.isNavigationBarShown());
        assertNull(root.getJSModuleName());
    }

    @Test
    public void profileRowsOpenRecordsCollectionsAndTutorials() throws Exception {
        startMain();
        ((TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        waitFor(shown(ProfileFragment.class));

        active().getView().findViewById(R.id.my_records_row).performClick();
        Bundle props = opened(RecordsFragment.class, "Records");
        assertEquals("map", props.getString("initialViewMode"));
        assertEquals("amy", props.getString("currentUserId"));
        ReactRootView root = (ReactRootView) active().getView().findViewById(R.id.react_root_view);
        // Leaving through the toolbar, not the back key, still unmounts the Records root view.
        tapToolbarNavigation();
        waitFor(shown(ProfileFragment.class));
        assertNull(root.getJSModuleName());

        active().getView().findViewById(R.id.my_collection_row).performClick();
        props = opened(CollectionsFragment.class, "Collections");
        assertEquals("map", props.getString("initialViewMode"));
        assertEquals(CollectionMode.normal.getIndex(), props.getInt("shopMode"));
        assertEquals("amy", props.getString("currentUserId"));
        activity.onBackPressed();
        waitFor(shown(ProfileFragment.class));

        active().getView().findViewById(R.id.tutorials_row).performClick();
        opened(TutorialsFragment.class, "Tutorials");
        assertFalse(activity.isNavigationBarShown());
        // startUse leaves Tutorials, shows the tab bar again and stores TUTORIALS_VIEWED; the
        // default false in the read below means a true result can only come from that write.
        module(RNManager.class).startUse();
        waitFor(shown(ProfileFragment.class));
        assertTrue(activity.isNavigationBarShown());
        assertEquals(true, context().getSharedPreferences(Configs.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(Configs.TUTORIALS_VIEWED, false));
    }

    @Test
    public void collectionModuleOpensListsAndEditorAndReportsTheEdits() throws Exception {
        startMain();
        RNCollectionManager collections = module(RNCollectionManager.class);
        // The LIST constant arrives as the initialViewMode "list", and the tags keep their order,
        // so lunch then date joins to "lunch,date".
        collections.showCollections(1, array("lunch", "date"), CollectionsFragment.LIST);
        Bundle props = opened(CollectionsFragment.class, "Collections");
        assertEquals("lunch,date", TextUtils.join(",", props.getStringArray("tags")));
        assertEquals("list", props.getString("initialViewMode"));
        assertEquals(CollectionMode.normal.getIndex(), props.getInt("shopMode"));
        assertEquals("amy", props.getString("currentUserId"));

        collections.showCollectionsWithLatLng(1, array("lunch"), 25.04, 121.56);
        // A CollectionsFragment is already active, so shown() would pass against the old screen;
        // waiting for a latitude argument makes sure the new one has replaced it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return active() instanceof CollectionsFragment && active().getArguments().containsKey("latitude");
            }
        });
        props = opened(CollectionsFragment.class, "Collections");
        assertEquals(25.04, props.getDouble("latitude"), 0);
        assertEquals(121.56, props.getDouble("longitude"), 0);
        // Opening with coordinates starts in map mode even though the previous screen used list
        // mode.
        assertEquals("map", props.getString("initialViewMode"));

        // Opening the editor with a link also emits CheckClipboardLinkEvent, which the next
        // assertion reads as the latest event.
        collections.createCollectionWithLink(1, "http://blog.example.com/new");
        assertEquals("http://blog.example.com/new", opened(EditCollectionFragment.class, "EditCollection").getString("link"));
        assertEquals("CheckClipboardLinkEvent", lastEvent()[0]);
        // Deleting emits DidDeleteCollectionEvent carrying collectionId 2 and closes the editor
        // back to Collections.
        collections.didDeleteCollection(1, 2, true);
        assertEquals("DidDeleteCollectionEvent", lastEvent()[0]);
        assertEquals(2, ((ReadableMap) lastEvent()[1]).getInt("collectionId"));
        waitFor(shown(CollectionsFragment.class));

        collections.editCollection(1, 2);
        assertEquals(2, opened(EditCollectionFragment.class, "EditCollection").getInt("id"));
        collections.didEditCollection(1, 2);
        assertEquals("DidUpdateCollectionEvent", lastEvent()[0]);
        assertEquals(2, ((ReadableMap) lastEvent()[1]).getInt("collectionId"));
        waitFor(shown(CollectionsFragment.class));

        // The stack holds Home and then two Collections screens (list, then coordinates), so two
        // back presses return to Home.
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(shown(HomeFragment.class));
        collections.createCollection(1);
        assertTrue(opened(EditCollectionFragment.class, "EditCollection").isEmpty());
        assertFalse(activity.isNavigationBarShown());
        // The shop id passed as the string "5" arrives in the event payload as the int 5, with
        // isPending false; a Collections screen in normal mode opens afterwards.
        collections.didCreateCollection(1, true, false, "5", false);
        assertEquals("DidCreateCollectionEvent", lastEvent()[0]);
        assertEquals(5, ((ReadableMap) lastEvent()[1]).getInt("shopId"));
        assertFalse(((ReadableMap) lastEvent()[1]).getBoolean("isPending"));
        assertEquals(CollectionMode.normal.getIndex(), opened(CollectionsFragment.class, "Collections").getInt("shopMode"));
        activity.onBackPressed();
        waitFor(shown(HomeFragment.class));
        // Returning from the editor flow to Home shows the tab bar again.
        assertTrue(activity.isNavigationBarShown());
    }

    @Test
    public void voteModuleOpensVotesVotersAndEditorAndReportsTheEdits() throws Exception {
        startMain();
        RNVoteManager votes = module(RNVoteManager.class);
        votes.showVotes(1);
        assertEquals("amy", opened(VotesFragment.class, "Votes").getString("currentUserId"));
        Toolbar toolbar = (Toolbar) active().getView().findViewById(R.id.toolbar);
        // The toolbar's create menu action opens an empty vote editor, and the editor hides the
        // tab bar.
        toolbar.getMenu().performIdentifierAction(R.id.action_create, 0);
        assertTrue(opened(EditVoteFragment.class, "EditVote").isEmpty());
        assertFalse(activity.isNavigationBarShown());
        tapToolbarNavigation();
        // Leaving the editor by the navigation button asks for confirmation first, and only the
        // positive button goes back to Votes.
        MaterialDialog discard = (MaterialDialog) ShadowDialog.getLatestDialog();
        discard.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(shown(VotesFragment.class));
        assertTrue(activity.isNavigationBarShown());

        JavaOnlyMap shop = new JavaOnlyMap();
        shop.putInt("id", 2);
        shop.putString("name", "拉麵店");
        // Each shop map becomes a Bundle in the options list of the editor's props, keeping the
        // name.
        votes.createVote(1, array(shop));
        Bundle option = (Bundle) opened(EditVoteFragment.class, "EditVote").getParcelableArrayList("options").get(0);
        assertEquals("拉麵店", option.getString("name"));
        votes.didCreateVote(1);
        assertEquals("DidCreateVoteEvent", lastEvent()[0]);
        waitFor(shown(VotesFragment.class));

        votes.showVote(1, 9);
        Bundle props = opened(VoteFragment.class, "Vote");
        assertEquals(9, props.getInt("id"));
        assertEquals("amy", props.getString("currentUserId"));
        JavaOnlyMap photo = new JavaOnlyMap();
        photo.putInt("id", 3);
        photo.putString("url", "http://example.com/ben.jpg");
        JavaOnlyMap ben = new JavaOnlyMap();
        ben.putString("id", "ben");
        ben.putString("name", "阿斌");
        ben.putMap("photo", photo);
        JavaOnlyMap dan = new JavaOnlyMap();
        dan.putString("id", "dan");
        dan.putString("name", "小丹");
        // Voter maps become User parcelables in order; the nested photo map becomes the user's
        // photo, while the second voter has no photo and only its id is checked.
        votes.showVoters(1, array(ben, dan), "拉麵店");
        Parcelable[] voters = opened(VotersFragment.class, "Voters").getParcelableArray("voters");
        assertEquals("阿斌", ((User) voters[0]).getName());
        assertEquals("http://example.com/ben.jpg", ((User) voters[0]).getPhoto().get().getUrl());
        assertEquals("dan", ((User) voters[1]).getId());
        activity.onBackPressed();
        waitFor(shown(VoteFragment.class));

        votes.editVote(1, 9);
        assertEquals(9, opened(EditVoteFragment.class, "EditVote").getInt("id"));
        // Editing emits DidUpdateVoteEvent with voteId 9 and returns to that vote; deleting then
        // emits DidDeleteVoteEvent and returns to the Votes list.
        votes.didEditVote(1, 9);
        assertEquals("DidUpdateVoteEvent", lastEvent()[0]);
        assertEquals(9, ((ReadableMap) lastEvent()[1]).getInt("voteId"));
        waitFor(shown(VoteFragment.class));
        votes.didDeleteVote(1, 9, true);
        assertEquals("DidDeleteVoteEvent", lastEvent()[0]);
        assertEquals(9, ((ReadableMap) lastEvent()[1]).getInt("voteId"));
        waitFor(shown(VotesFragment.class));

        // The three ways of adding an option open different screens; only the collection route
        // opens Collections, in vote mode.
        votes.addRecommendVoteOption(1);
        waitFor(shown(RecommendShopFragment.class));
        votes.addSearchVoteOption(1);
        waitFor(shown(SearchNearbyFragment.class));
        votes.addCollectionVoteOption(1);
        assertEquals(CollectionMode.vote.getIndex(), opened(CollectionsFragment.class, "Collections").getInt("shopMode"));
    }

    @Test
    public void popularShopsAndRecommendModulesOpenTheirScreens() throws Exception {
        startMain();
        module(RNPopularShopManager.class).showPopularShops(1);
        // PopularShops is the one screen here whose root view starts with null props.
        assertTrue(opened(PopularShopsFragment.class, "PopularShops") == null);
        tapToolbarNavigation();
        waitFor(shown(HomeFragment.class));
        module(RNRecommendManager.class).showRecommends(1);
        waitFor(shown(RecommendShopFragment.class));
    }

    @Test
    public void shopUserRecordAndPhotoModulesOpenTheirScreens() throws Exception {
        startMain();
        // showShop(1, 3, false) gives the props id 3, isPending false and the normal mode.
        module(RNShopManager.class).showShop(1, 3, false);
        Bundle props = opened(ShopFragment.class, "Shop");
        assertEquals(3, props.getInt("id"));
        assertFalse(props.getBoolean("isPending"));
        assertEquals(ShopMode.normal.getIndex(), props.getInt("mode"));
        module(RNShopManager.class).showShopWithMode(1, 3, false, ShopMode.vote.getIndex());
        // A ShopFragment is already active, so the condition checks the new mode argument to tell
        // the replacement screen apart.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return active() instanceof ShopFragment && active().getArguments().getInt("mode") == ShopMode.vote.getIndex();
            }
        });
        module(RNShopManager.class).showShopToTab(1, 4, true, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The default -1 separates a missing initialSegment from the requested segment 2;
                // the third argument true shows up as isPending.
                return active() instanceof ShopFragment && active().getArguments().getInt("initialSegment", -1) == 2;
            }
        });
        assertTrue(opened(ShopFragment.class, "Shop").getBoolean("isPending"));

        JavaOnlyMap media = new JavaOnlyMap();
        media.putString("url", "http://example.com/1.jpg");
        module(RNPhotoBrowserManager.class).zoomInPhoto(1, 0, array(media));
        props = opened(PhotoBrowserFragment.class, "PhotoBrowser");
        assertEquals(0, props.getInt("initialIndex"));
        // The media maps are stored as a serializable List of Maps, so the url is read back with a
        // plain Map lookup.
        assertEquals("http://example.com/1.jpg", ((Map) ((List) props.getSerializable("mediaList")).get(0)).get("url"));

        // Like and dislike only emit events, while deleting the record also closes the photo
        // browser back to the shop screen.
        module(RNRecordManager.class).didLikeRecord(2);
        assertEquals("DidLikeRecordEvent", lastEvent()[0]);
        assertEquals(2, ((ReadableMap) lastEvent()[1]).getInt("recordId"));
        module(RNRecordManager.class).didDislikeRecord(2);
        assertEquals("DidDislikeRecordEvent", lastEvent()[0]);
        module(RNRecordManager.class).didDeleteRecord(1, 2, true);
        assertEquals("DidDeleteRecordEvent", lastEvent()[0]);
        assertEquals(2, ((ReadableMap) lastEvent()[1]).getInt("recordId"));
        waitFor(shown(ShopFragment.class));
    }

    /** A JavaScript callback or promise that keeps what it was settled with. */
    private static class Answer implements Callback, Promise {
        /**
         * invoke stores its arguments array as given and resolve wraps its single value, so
         * calls.get(i)[0] is the first value either way; reject throws AssertionError with the
         * code and cause, so a rejection fails the test where it happens.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        @Override
        public void resolve(Object value) {
            calls.add(new Object[]{value});
        }

        @Override
        public void reject(String code, Throwable e) {
            throw new AssertionError(code, e);
        }
    }

    @Test
    public void managerGivesConfigOverlaysSnackbarAndNavigation() throws Exception {
        startMain();
        RNManager manager = module(RNManager.class);
        Answer config = new Answer();
        manager.getConfig(Configs.GULU_AUTHORIZATION, config);
        // An unknown key still settles the callback, with null as its only value.
        manager.getConfig("no_such_key", config);
        assertEquals(credentials.get(Configs.GULU_AUTHORIZATION).getAsString(), config.calls.get(0)[0]);
        assertNull(config.calls.get(1)[0]);

        manager.showProgressOverlay("儲存中");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals("儲存中", dialogText(spinner));
        Answer done = new Answer();
        // The success overlay replaces the spinner; after the main looper idles for 1000 ms it
        // closes and the callback has been invoked exactly once.
        manager.showProgressSuccessOverlay("已儲存", done);
        assertFalse(spinner.isShowing());
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("已儲存", dialogText(success));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(success.isShowing());
        assertEquals(1, done.calls.size());
        manager.showProgressOverlay("儲存中");
        manager.dismissProgressOverlay();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        module(RNShopManager.class).showShop(1, 3, false);
        waitFor(shown(ShopFragment.class));
        Answer edit = new Answer();
        manager.showSnackbar(1, "已收藏", edit);
        // The snackbar views are only looked up after settle(), and clicking its action invokes
        // the callback once.
        settle();
        TextView snackbar = (TextView) active().getView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("已收藏", snackbar.getText().toString());
        active().getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, edit.calls.size());

        manager.navigate(1, "拉麵店", "台北市信義路1號");
        manager.phoneCall(1, "0223456789");
        // Robolectric hands back started intents most recent first, so the phone call, started
        // second, is read before the map query.
        settle();
        assertEquals("tel:0223456789", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:0,0?q="));

        // Looked up by name with getMethod, which finds only public methods, and invoked with no
        // arguments; it starts the app-details settings screen.
        RNManager.class.getMethod("openSettings").invoke(manager);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        manager.pickShop(1);
        waitFor(shown(PickShopFragment.class));
        manager.pickShopAddress(1);
        waitFor(shown(PickCustomShopLocationFragment.class));
        manager.showFollowingSuggests(1);
        waitFor(shown(FollowingSuggestsFragment.class));
        manager.showBindingTutorial(1, 2);
        waitFor(shown(BindingTutorialFragment.class));
        // The screens were pushed in the order pick shop, pick address, following suggests,
        // binding tutorial; popViewController goes back one step and dismiss goes back one more.
        manager.popViewController(1);
        waitFor(shown(FollowingSuggestsFragment.class));
        manager.dismiss(1);
        waitFor(shown(PickCustomShopLocationFragment.class));
    }

    @Test
    public void dialogModuleReportsTheChosenButtonOrItem() throws Exception {
        startMain();
        // The dialog module is fetched by its registered name, DialogAndroid, and cast.
        RNDialogAndroid dialogs = (RNDialogAndroid) react().getNativeModule("DialogAndroid");
        JavaOnlyMap options = new JavaOnlyMap();
        options.putString("title", "刪除投票");
        options.putString("content", "確定要刪除嗎？");
        options.putString("positiveText", "刪除");
        options.putString("negativeText", "取消");
        Answer answer = new Answer();
        dialogs.show(options, answer);
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("刪除投票", dialog.getTitleView().getText().toString());
        assertEquals("確定要刪除嗎？", dialogText(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button reports "onPositive" as the callback's first value.
        assertEquals("onPositive", answer.calls.get(0)[0]);

        JavaOnlyMap menu = new JavaOnlyMap();
        menu.putArray("items", array("依距離", "依時間"));
        dialogs.show(menu, answer);
        settle();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // The dialog's list has no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without these two calls.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The same Answer is reused, so this second call sits at index 1: the tag, the item
        // position 1, then that item's text.
        assertEquals("itemsCallback", answer.calls.get(1)[0]);
        assertEquals(1, answer.calls.get(1)[1]);
        assertEquals("依時間", answer.calls.get(1)[2]);

        dialogs.show(options, answer);
        settle();
        dialogs.dismiss();
        settle();
        // dismiss() closes the dialog shown from the same options without a button being pressed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void analyticsModuleLogsTheEventWithItsPayload() throws Exception {
        startMain();
        JavaOnlyMap payload = new JavaOnlyMap();
        payload.putString("shop", "拉麵店");
        payload.putInt("stars", 4);
        payload.putBoolean("pending", false);
        // The nested map is dropped from the logged params, so only three of the four keys arrive;
        // the int 4 is read back as the double 4.0.
        payload.putMap("ignored", new JavaOnlyMap());
        module(RNFIRAnalyticsManager.class).logEvent("投票_建立", payload);
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(context()).getLoggedEvents();
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("投票_建立", event.name);
        assertEquals("拉麵店", event.params.getString("shop"));
        assertEquals(4.0, event.params.getDouble("stars"), 0);
        assertFalse(event.params.getBoolean("pending", true));
        assertEquals(3, event.params.size());

        // With a null payload the event is still logged, by name, and its params are null.
        module(RNFIRAnalyticsManager.class).logEvent("探索_離開", null);
        events = FirebaseAnalytics.getInstance(context()).getLoggedEvents();
        assertEquals("探索_離開", events.get(events.size() - 1).name);
        assertNull(events.get(events.size() - 1).params);
    }
}
