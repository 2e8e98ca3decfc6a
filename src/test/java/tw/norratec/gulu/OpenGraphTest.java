/*
 * Checks the Open Graph previews in a user's collections list. Two links are saved as collections
 * through the API: one to a page the test server serves with tags, and one to a path it does not
 * serve. MainActivity then opens the user's page through the RNUserManager module. The test waits
 * until exactly two visible OpenGraphView widgets are found and only one of them shows a
 * description. findPreviews walks the view tree, texts reads a preview's title and description,
 * and the loaded preview must open its link in a browser when tapped.
 */
package tw.norratec.gulu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallatec.widget.view.view.OpenGraphView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tw.norratec.gulu.reactnative.RNUserManager;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.UserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collections tab of a profile shows a saved link as an Open Graph preview of the linked page,
 * served here by the replacement server under /og/{name}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenGraphTest extends AppTestCase {

    /** Saves a link as a collection of ben's, as the collection editor does for a pasted link. */
    private void collectLink(JsonObject ben, String link) throws Exception {
        // The link fills the shop name, the address and the single entry of links, so each
        // collection is told apart only by its link.
        call("POST", "/collections", "{\"shop\":{\"name\":\"" + link + "\",\"address\":\"" + link + "\"},\"links\":[\""
                + link + "\"]}", ben);
    }

    /**
     * Walks the tree depth first and collects a visible preview without looking inside it. A
     * preview that is not visible is not collected, but its children are still walked as a
     * ViewGroup.
     */
    private static void findPreviews(View view, List<OpenGraphView> found) {
        if (view instanceof OpenGraphView && view.getVisibility() == View.VISIBLE) {
            found.add((OpenGraphView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPreviews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The title and description of the preview, as the user reads them. */
    private static String texts(OpenGraphView preview) {
        // Relies on the preview's layout: its second child holds the texts, title first and
        // description second. A hidden description reads as empty, so "Ramen|A page about Ramen"
        // is a loaded preview and "<link>|" is one whose page gave nothing.
        ViewGroup texts = (ViewGroup) preview.getChildAt(1);
        TextView description = (TextView) texts.getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText() + "|"
                + (description.getVisibility() == View.VISIBLE ? description.getText() : "");
    }

    @Test
    public void collectionsTabPreviewsALinkFromItsOpenGraphTags() throws Exception {
        JsonObject ben = login("line", "line-ben");
        final String good = server.url() + "/og/Ramen";
        final String broken = server.url() + "/nothing-here";
        collectLink(ben, good);
        collectLink(ben, broken);
        signIn("facebook", "fb-amy");

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Asks the user manager module to show the "ben" user's page, which the poll below expects
        // as a UserFragment.
        module(RNUserManager.class).showUser(1, "ben");
        final List<OpenGraphView> previews = new ArrayList<>();
        // The list is refilled on each poll. Waiting ends only when both previews exist and
        // exactly one carries the description, since the two page loads can finish in either
        // order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                previews.clear();
                if (activity.getActiveFragment() instanceof UserFragment) {
                    findPreviews(activity.getActiveFragment().getView(), previews);
                }
                return previews.size() == 2 && texts(previews.get(0)).contains("A page about")
                        != texts(previews.get(1)).contains("A page about");
            }
        });
        // The preview with the description is the loaded one and the other is the failed one,
        // whichever order they appear in.
        OpenGraphView preview = texts(previews.get(0)).contains("A page about") ? previews.get(0) : previews.get(1);
        OpenGraphView failed = preview == previews.get(0) ? previews.get(1) : previews.get(0);
        assertEquals("Ramen|A page about Ramen", texts(preview));
        assertEquals(View.VISIBLE, preview.getChildAt(0).getVisibility());
        // settle lets the broken link's load finish, so its preview shows only the link as title
        // and no description.
        settle();
        assertEquals(broken + "|", texts(failed));
        screenshot(activity, "collections-open-graph");

        // A tap on the loaded preview starts a VIEW intent for the exact link that was saved.
        preview.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(good, browser.getDataString());
    }
}
