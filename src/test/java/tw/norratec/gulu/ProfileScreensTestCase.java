package tw.norratec.gulu;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tw.norratec.gulu.enums.TabPage;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BaseFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the profile, users, follow and notification screens: a signed-in MainActivity on
 * its profile tab, the screen on top of the shown tab, and the rows a list shows.
 */
public abstract class ProfileScreensTestCase extends AppTestCase {
    protected MainActivity activity;

    /** Signs in and opens the app on the profile tab, as a tap on its tab does. */
    protected MainActivity openProfileTab(String provider, String token) throws Exception {
        signIn(provider, token);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.navigation_bar)).getTabAt(TabPage.PROFILE.getIndex()).select();
        screen(tw.norratec.gulu.ui.fragment.ProfileFragment.class);
        return activity;
    }

    /** Waits until the given screen is the one shown on top, and returns it. */
    protected <T extends BaseFragment> T screen(final Class<T> type) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return type.isInstance(activity.getActiveFragment()) && activity.getActiveFragment().getView() != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + type.getSimpleName() + " but " + activity.getActiveFragment() + " is shown");
        }
        return type.cast(activity.getActiveFragment());
    }

    protected View view(int id) {
        return activity.getActiveFragment().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    protected void waitForText(final int id, final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View v = view(id);
                    return v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString());
                }
            });
        } catch (AssertionError e) {
            View v = view(id);
            throw new AssertionError("wanted \"" + text + "\" but " + activity.getActiveFragment() + " shows "
                    + (v instanceof TextView ? "\"" + ((TextView) v).getText() + "\" shown=" + v.isShown() : v));
        }
    }

    /** Waits until the shown screen shows the text somewhere. */
    protected void waitForShown(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StringBuilder sb = new StringBuilder();
                collect(activity.getActiveFragment().getView(), sb);
                return sb.toString().contains(text);
            }
        });
    }

    /** The dialogs still showing. */
    protected static int dialogsShowing() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                count++;
            }
        }
        return count;
    }

    protected RecyclerView list() {
        return (RecyclerView) view(R.id.recyclerview);
    }

    /** The texts of the given child view in the rows the list shows, top down. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Waits until a shown row has the text under the given id, and returns that row. */
    protected View row(final RecyclerView list, final int id, final String text) throws Exception {
        final View[] found = new View[1];
        try {
            waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View v = list.getChildAt(i).findViewById(id);
                    if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no row starts with \"" + text + "\"; rows show " + rowTexts(list, id)
                    + " of " + list.getChildCount() + " rows, " + list.getAdapter().getItemCount() + " items");
        }
        return found[0];
    }

    /** Scrolls the list to its end as a finger would, so the next page is asked for. */
    protected static void scrollToEnd(RecyclerView list) throws Exception {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
