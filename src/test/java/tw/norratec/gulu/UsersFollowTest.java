/*
 * Drives other users' pages and the follow flows through the shared profile-screens harness. Users
 * are opened through RNUserManager as the JavaScript side does, and tabs are read through the view
 * pager's child fragments. Server state is set up or checked with call, under accounts logged in
 * by login. Lists are awaited by reading BaseAdapter's data through reflection, and they are paged
 * by scrolling to the end while an observer records the inserted ranges. Native graphics mode
 * makes text line counts and screenshots come from real layout.
 */
package tw.norratec.gulu;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import tw.norratec.gulu.adapter.base.BaseAdapter;
import tw.norratec.gulu.reactnative.RNRecordManager;
import tw.norratec.gulu.reactnative.RNUserManager;
import tw.norratec.gulu.ui.fragment.FollowingRequestFragment;
import tw.norratec.gulu.ui.fragment.FollowingSuggestsFragment;
import tw.norratec.gulu.ui.fragment.NotificationsFragment;
import tw.norratec.gulu.ui.fragment.ProfileFragment;
import tw.norratec.gulu.ui.fragment.UserFragment;
import tw.norratec.gulu.ui.fragment.UsersFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Another user's page with its tabs, follow and unfollow, a private user's locked page and its
 * follow requests, and the users lists.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersFollowTest extends ProfileScreensTestCase {

    /** Opens a user's page as the JavaScript side does (RNUserManager.showUser). */
    private UserFragment showUser(String id) throws Exception {
        // Returns once UserFragment is the shown screen, so callers can read its views at once.
        module(RNUserManager.class).showUser(0, id);
        return screen(UserFragment.class);
    }

    /** The shown tab's list, after a tap on the tab's icon. */
    private RecyclerView tab(UserFragment user, int position) throws Exception {
        ((TabLayout) view(R.id.pagerTabStrip)).getTabAt(position).select();
        settle();
        // Pager pages are child fragments tagged "android:switcher:<id>:<position>", so the tag's
        // suffix picks the page of the selected tab. A position whose page was never created ends
        // in an AssertionError.
        for (Fragment f : user.getChildFragmentManager().getFragments()) {
            if (f.getTag().endsWith(":" + position)) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private String string(int id) {
        return context().getString(id);
    }

    @Test
    public void userPageShowsCollectionsRecordsAndPhotos() throws Exception {
        JsonObject ben = login("line", "line-ben");
        // ben adds a photo to record 3, and the photos tab on ben's page must then show that photo
        // as its only item.
        call("POST", "/records/3/photos", "photo", ben);
        openProfileTab("facebook", "fb-amy");
        UserFragment user = showUser("ben");
        waitForText(R.id.toolbar_title, "阿斌");
        waitForText(R.id.profile_owner_intro, "拉麵巡禮中");
        assertEquals("1", ((TextView) view(R.id.profile_followers_count)).getText().toString());

        // Tab 0 lists collections, tab 1 records and tab 2 photos; each tab is checked through a
        // row with the expected text.
        row(tab(user, 0), R.id.fave_shop_name, "炭火燒肉屋");
        // Nothing handles the record menu, so another user's records hide it.
        assertFalse(row(tab(user, 1), R.id.rec_shop_name, "老井火鍋").findViewById(R.id.rec_menu).isShown());
        final RecyclerView photos = tab(user, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photos tab loads after it is selected, so the test polls until there is
                // exactly one child holding shop_photo_item.
                return photos.getChildCount() == 1 && photos.getChildAt(0).findViewById(R.id.shop_photo_item) != null;
            }
        });
    }

    @Test
    public void followAndUnfollowChangeTheCountsOnBothSides() throws Exception {
        openProfileTab("accountkit", "ak-dan");
        // dan starts out following one user and ben starts with one follower, so each change below
        // moves both counts by one.
        waitForText(R.id.profile_following_count, "1");
        showUser("ben");
        waitForText(R.id.profile_followers_count, "1");

        click(R.id.follow_btn);
        waitForText(R.id.profile_followers_count, "2");
        waitForText(R.id.follow_btn, string(R.string.following));
        JsonObject ben = login("line", "line-ben");
        // The server must agree: ben's own /me reports two followers.
        assertEquals(2, call("GET", "/me", null, ben).getAsJsonObject("data").get("followers_count").getAsInt());

        activity.onBackPressed();
        screen(ProfileFragment.class);
        // Back on dan's profile, the following count has risen as well, with no reload triggered
        // by the test.
        waitForText(R.id.profile_following_count, "2");

        showUser("ben");
        waitForText(R.id.follow_btn, string(R.string.following));
        click(R.id.follow_btn);
        waitForText(R.id.profile_followers_count, "1");
        waitForText(R.id.follow_btn, string(R.string.follow));
        assertEquals(1, call("GET", "/me", null, ben).getAsJsonObject("data").get("followers_count").getAsInt());
    }

    @Test
    public void aListRowKeepsAFollowMadeOnTheUsersPage() throws Exception {
        openProfileTab("facebook", "fb-amy");
        click(R.id.profile_followers_layout);
        screen(UsersFragment.class);
        row(list(), R.id.user_name, "小丹").performClick();
        // Tapping the row opens that user's page over the list, and going back returns to the same
        // UsersFragment.
        screen(UserFragment.class);
        waitForText(R.id.toolbar_title, "小丹");
        click(R.id.follow_btn);
        waitForText(R.id.follow_btn, string(R.string.following));
        activity.onBackPressed();
        screen(UsersFragment.class);
        // A full rebind, as scrolling the row away and back gives.
        list().getAdapter().notifyDataSetChanged();
        settle();
        // notifyDataSetChanged made every row bind again from the adapter's data, so this text
        // comes from the list's stored state and not from a view that was left as it was.
        TextView button = (TextView) row(list(), R.id.user_name, "小丹").findViewById(R.id.follow_btn);
        assertEquals(string(R.string.following), button.getText().toString());
    }

    @Test
    public void anUnknownUsersPageStillSaysSoAfterARecordIsDeletedElsewhere() throws Exception {
        openProfileTab("facebook", "fb-amy");
        showUser("nobody");
        waitForText(R.id.not_found_text, string(R.string.user_profile_not_found_error_msg));
        // A record deleted on a JavaScript screen reloads every open user page.
        module(RNRecordManager.class).didDeleteRecord(0, 1, false);
        // The call must show the loading view at once, before any reply; after the reload
        // finishes, the not-found message must come back.
        assertTrue(view(R.id.loading).isShown());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view(R.id.loading).isShown();
            }
        });
        waitForText(R.id.not_found_text, string(R.string.user_profile_not_found_error_msg));
    }

    @Test
    public void privateUserIsLockedAndAFollowIsARequestTheOtherSideAcceptsOrDeclines() throws Exception {
        final JsonObject ben = login("line", "line-ben");
        openProfileTab("line", "line-ben");
        UserFragment cathy = showUser("cathy");
        waitForText(R.id.toolbar_title, "凱西");
        // cathy is private, so her records tab shows only the forbidden row, and a follow becomes
        // a request with status REQUESTED.
        row(tab(cathy, 1), R.id.forbidden_text, string(R.string.private_account_shop_records));
        click(R.id.follow_btn);
        waitForText(R.id.follow_btn, string(R.string.request_following));
        assertEquals("REQUESTED", call("GET", "/users/cathy", null, ben).getAsJsonObject("data").get("status").getAsString());

        // Cathy opens her requests from the notifications' header row.
        openProfileTab("facebook", "fb-cathy");
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        screen(NotificationsFragment.class);
        // The row counts two pending requests: ben's from above and one from dan, which is denied
        // below.
        row(list(), R.id.following_request_text,
                string(R.string.you_have) + 2 + string(R.string.num_of_following_requests)).performClick();
        screen(FollowingRequestFragment.class);
        row(list(), R.id.user_name, "阿斌").findViewById(R.id.accept_btn).performClick();
        // One request at a time, as the progress dialog allows.
        waitForHandled(1);
        row(list(), R.id.user_name, "小丹").findViewById(R.id.deny_btn).performClick();
        waitForHandled(2);
        // Accepting makes ben a follower, while the denial leaves dan with status NONE.
        assertEquals("FOLLOWING", call("GET", "/users/cathy", null, ben).getAsJsonObject("data").get("status").getAsString());
        JsonObject dan = login("accountkit", "ak-dan");
        assertEquals("NONE", call("GET", "/users/cathy", null, dan).getAsJsonObject("data").get("status").getAsString());
        screenshot(activity, "requests");
    }

    @Test
    public void aRefreshShowsTheRequestLeftInTheRowOfAnAnsweredOne() throws Exception {
        // ben's request is made straight through the API, so cathy's list opens with rows for both
        // ben and dan.
        call("PATCH", "/users/cathy", "{\"action\":\"FOLLOW\"}", login("line", "line-ben"));
        openProfileTab("facebook", "fb-cathy");
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        screen(NotificationsFragment.class);
        row(list(), R.id.following_request_text, string(R.string.you_have)).performClick();
        screen(FollowingRequestFragment.class);
        row(list(), R.id.user_name, "阿斌").findViewById(R.id.accept_btn).performClick();
        waitForHandled(1);
        // A pull to refresh: the first row, which showed the message, now shows Dan's request.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipeRefreshLayout))).onRefresh();
        // After the refresh, only dan's request is left, as a single item.
        waitForItems(1);
        settle();
        assertEquals(Arrays.asList("小丹"), rowTexts(list(), R.id.user_name));
        // After the rebind, no row may still carry a message_text.
        assertTrue(rowTexts(list(), R.id.message_text).isEmpty());
    }

    /** Waits until the given number of follow requests show their outcome. */
    private void waitForHandled(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each answered request shows a message_text in its row, so counting those rows
                // counts the answers.
                return rowTexts(list(), R.id.message_text).size() == count;
            }
        });
    }

    /** Waits until the shown list holds the given number of items (rows of data and fixed rows). */
    private void waitForItems(final int count) throws Exception {
        // mData is private in BaseAdapter, so reflection reads the list behind the shown adapter
        // on each poll.
        final java.lang.reflect.Field data = BaseAdapter.class.getDeclaredField("mData");
        data.setAccessible(true);
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return ((List<?>) data.get(list().getAdapter())).size() == count;
                }
            });
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, it is replaced by one that names the
            // wanted count and the list's actual contents.
            throw new AssertionError("wanted " + count + " items, list has " + data.get(list().getAdapter()));
        }
    }

    /**
     * Waits for the shown list's first page, scrolls to its end and waits for the next. Returns
     * the rows its adapter reported inserted meanwhile, each as "start+count".
     */
    private List<String> nextPage(int before, int after) throws Exception {
        waitForItems(before);
        final List<String> ranges = new ArrayList<String>();
        // The observer is registered only after the first page is in, so only the next page's
        // insertions are recorded, and it stays on the adapter afterwards. For example, 10
        // followers growing to 13 give the single range "10+3".
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add(start + "+" + count);
            }
        });
        scrollToEnd(list());
        waitForItems(after);
        return ranges;
    }

    private View navigationButton() {
        android.view.ViewGroup toolbar = (android.view.ViewGroup) view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's first ImageButton child is its navigation icon, which on the profile
            // opens the suggestions.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void followersFollowingLikersAndSuggestionsOpenAndPage() throws Exception {
        // Ten new accounts named Fan 1 to Fan 10 each follow amy. The expected 13 below means
        // three followers were already there.
        for (int i = 1; i <= 10; i++) {
            JsonObject fan = login("facebook", "fan-" + i);
            call("PATCH", "/me", "{\"name\":\"Fan " + i + "\"}", fan);
            call("PATCH", "/users/amy", "{\"action\":\"FOLLOW\"}", fan);
        }
        openProfileTab("facebook", "fb-amy");
        waitForText(R.id.profile_followers_count, "13");

        click(R.id.profile_followers_layout);
        screen(UsersFragment.class);
        // The followers list loads 10, then inserts the last 3 at position 10.
        assertEquals(Arrays.asList("10+3"), nextPage(10, 13));
        activity.onBackPressed();

        screen(ProfileFragment.class);
        click(R.id.profile_following_layout);
        screen(UsersFragment.class);
        View ben = row(list(), R.id.user_name, "阿斌");
        row(list(), R.id.user_name, "凱西");
        // At 320dp each count and each tab label reads on one line.
        for (int id : new int[]{R.id.user_followers_count, R.id.user_following_count, R.id.user_records_count}) {
            assertEquals(1, ((TextView) ben.findViewById(id)).getLineCount());
        }
        // The navigation bar's first child holds one view per tab, and every TextView inside each
        // tab must fit on one line.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_bar)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) {
                    assertEquals(1, ((TextView) tab.getChildAt(j)).getLineCount());
                }
            }
        }
        activity.onBackPressed();

        screen(ProfileFragment.class);
        // showRecordLikes opens the likers of record 1 in the same users screen, where ben and dan
        // must be listed.
        module(RNRecordManager.class).showRecordLikes(0, 1);
        screen(UsersFragment.class);
        row(list(), R.id.user_name, "阿斌");
        row(list(), R.id.user_name, "小丹");
        activity.onBackPressed();

        // Suggestions: ten fans and Dan, behind the rows that offer to bind Facebook and LINE.
        screen(ProfileFragment.class);
        navigationButton().performClick();
        screen(FollowingSuggestsFragment.class);
        // Eleven suggestions load as 10 and then 1, but the new row arrives at adapter position
        // 13. The earlier 10 therefore sit at positions 3 to 12, behind three fixed rows.
        assertEquals(Arrays.asList("13+1"), nextPage(10, 11));
        screenshot(activity, "suggests");
    }

    @Test
    public void notificationsAndFollowRequestsLoadTheirNextPage() throws Exception {
        // Each request also notifies Cathy.
        for (int i = 1; i <= 11; i++) {
            call("PATCH", "/users/cathy", "{\"action\":\"FOLLOW\"}", login("facebook", "fan-" + i));
        }
        openProfileTab("facebook", "fb-cathy");
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // Notifications follow the same pattern: eleven page as 10 and then 1, and the new one is
        // inserted at position 13, behind three fixed rows.
        screen(NotificationsFragment.class);
        // Below the header, the requests' row and the header of the ten shown.
        assertEquals(Arrays.asList("13+1"), nextPage(10, 11));

        list().scrollToPosition(0);
        settle();
        // The requests row reads twelve: the eleven requests made here plus one already pending
        // for cathy. Her request list then pages from 10 to 12.
        row(list(), R.id.following_request_text, string(R.string.you_have) + 12).performClick();
        screen(FollowingRequestFragment.class);
        nextPage(10, 12);
    }

    @Test
    public void followRequestsShowTheirOwnEmptyTextAndAFailedAcceptSaysSo() throws Exception {
        JsonObject ben = login("line", "line-ben");
        // Unfollowing amy and following her again leaves no pending request for her, so her
        // requests screen shows its own empty text.
        call("DELETE", "/users/amy", "{\"action\":\"UNFOLLOW\"}", ben);
        call("PATCH", "/users/amy", "{\"action\":\"FOLLOW\"}", ben);
        openProfileTab("facebook", "fb-amy");
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        screen(NotificationsFragment.class);
        row(list(), R.id.following_request_text,
                string(R.string.you_have) + 0 + string(R.string.num_of_following_requests)).performClick();
        screen(FollowingRequestFragment.class);
        waitForShown(string(R.string.empty_following_requests));

        // Ben asks Cathy, then takes it back before she accepts.
        call("PATCH", "/users/cathy", "{\"action\":\"FOLLOW\"}", ben);
        openProfileTab("facebook", "fb-cathy");
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        screen(NotificationsFragment.class);
        row(list(), R.id.following_request_text, string(R.string.you_have)).performClick();
        screen(FollowingRequestFragment.class);
        View row = row(list(), R.id.user_name, "阿斌");
        // ben withdraws after cathy's row is on screen but before she taps accept, so the accept
        // fails on the server.
        call("DELETE", "/users/cathy", "{\"action\":\"UNFOLLOW\"}", ben);
        row.findViewById(R.id.accept_btn).performClick();
        waitForDialog(string(R.string.request_following_fail_msg));
        // Only the failure dialog remains, with no progress dialog left showing behind it.
        assertEquals(1, dialogsShowing());
        assertEquals("NONE", call("GET", "/users/cathy", null, ben).getAsJsonObject("data").get("status").getAsString());
    }
}
