/*
 * Drives the bind screen and the binding tutorial, and plays the outside screens itself: LINE's
 * result is fed straight back to the activity, and Instagram's redirect is fetched from the server
 * and handed to the WebView's client. After each bind it checks the visible buttons and texts and
 * the server's binding_status from /me, and for Instagram and LINE also the stored preference.
 */
package tw.norratec.gulu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import tw.norratec.gulu.reactnative.RNManager;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.BindSocialAccountFragment;
import tw.norratec.gulu.ui.fragment.BindingTutorialFragment;
import tw.norratec.gulu.ui.fragment.InstagramLoginFragment;
import tw.norratec.gulu.util.Configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.norratec.gulu.StartUpLoginTest.prefs;
import static tw.norratec.gulu.StartUpLoginTest.start;
import static tw.norratec.gulu.StartUpLoginTest.string;

/**
 * Binding Facebook, LINE and Instagram from the bind screen and from the binding
 * tutorial, as Dan (signed in by phone, nothing bound).
 */
public class BindingTest extends AppTestCase {

    /**
     * Dan's server credentials, stored as the app's own login and also used by serverBinding's
     * direct requests.
     */
    private JsonObject dan;
    private MainActivity main;

    @Before
    public void signInAsDan() throws Exception {
        dan = signIn("accountkit", "ak-dan");
        main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        // Lets the main screen's startup requests finish before a test touches its tabs.
        settle();
    }

    private <T extends Fragment> T active(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls through waitFor, so a fragment that never becomes active fails the test
                // once the time limit passes.
                return type.isInstance(main.getActiveFragment());
            }
        });
        return type.cast(main.getActiveFragment());
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static void waitShown(final Fragment fragment, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing view throws out of the wait at once instead of being polled until the
                // time limit.
                return view(fragment, id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Plays the LINE screen: it answers with a login as the given token. */
    private void answerLine(String token) {
        // The preceding click must have started an activity for result; otherwise this is null and
        // the call fails.
        Intent lineScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        // receiveResult finds the request code by the request intent, so the app's
        // onActivityResult sees an OK result carrying the token extra.
        shadowOf(main).receiveResult(lineScreen, Activity.RESULT_OK, new Intent(lineScreen).putExtra("line_access_token", token));
    }

    private String serverBinding(String provider) throws Exception {
        // Reads binding_status from /me with Dan's credentials, independently of what the app
        // shows.
        return call("GET", "/me", null, dan).getAsJsonObject("data").getAsJsonObject("binding_status").get(provider).getAsString();
    }

    private BindSocialAccountFragment openBindScreen() throws Exception {
        ((TabLayout) main.findViewById(R.id.navigation_bar)).getTabAt(4).select();
        settle();
        main.findViewById(R.id.bind_social_account_row).performClick();
        return active(BindSocialAccountFragment.class);
    }

    /** Plays the WebView: opens the page it was given, follows Instagram's redirect, offers the result to the app. */
    private void followInstagramLogin(String overrideRedirect) throws Exception {
        InstagramLoginFragment login = active(InstagramLoginFragment.class);
        WebView webView = (WebView) view(login, R.id.webView);
        String redirect = overrideRedirect;
        if (redirect == null) {
            // Redirects are not followed, so the Location header of the server's answer is the
            // redirect the WebView would take.
            okhttp3.Response page = new OkHttpClient.Builder().followRedirects(false).build()
                    .newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute();
            redirect = page.header("Location");
            page.close();
        }
        final Uri url = Uri.parse(redirect);
        // true means the app's client took the URL over instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }));
    }

    @Test
    public void bindingFacebookLineAndInstagramMarksEachBound() throws Exception {
        BindSocialAccountFragment bind = openBindScreen();
        assertEquals(View.VISIBLE, view(bind, R.id.facebook_bind_btn).getVisibility());

        // Facebook needs no played screen here; the click alone is expected to complete the bind.
        view(bind, R.id.facebook_bind_btn).performClick();
        waitShown(bind, R.id.facebook_bind_text);
        assertEquals(View.GONE, view(bind, R.id.facebook_bind_btn).getVisibility());

        view(bind, R.id.line_bind_btn).performClick();
        answerLine("line-local-token");
        waitShown(bind, R.id.line_bind_text);

        view(bind, R.id.ig_bind_btn).performClick();
        followInstagramLogin(null);
        // After the Instagram redirect the app must return to the bind screen before its bound
        // text is checked.
        active(BindSocialAccountFragment.class);
        waitShown(bind, R.id.ig_bind_text);

        for (String provider : new String[]{"facebook", "line", "instagram"}) {
            // The provider name is the assertion message, so a failure tells which bind is
            // missing.
            assertEquals(provider, "BINDED", serverBinding(provider));
        }
        assertEquals("BINDED", prefs().getString(Configs.IG_BINDING_STATUS, ""));
    }

    @Test
    public void refusedBindingsShowTheirErrorAndStayUnbound() throws Exception {
        BindSocialAccountFragment bind = openBindScreen();
        // Ben's LINE account is taken.
        view(bind, R.id.line_bind_btn).performClick();
        answerLine("line-ben");
        // Dismissed, so a later wait can only be satisfied by a newly shown dialog.
        waitForDialog(string(R.string.bind_fail_msg)).dismiss();
        assertEquals(View.VISIBLE, view(bind, R.id.line_bind_btn).getVisibility());
        assertEquals("NONE", serverBinding("line"));

        // The user turns Instagram down on its page.
        view(bind, R.id.ig_bind_btn).performClick();
        // With an error redirect given, the server page is not fetched, and the app receives the
        // denial directly.
        followInstagramLogin(Configs.IG_REDIRECT_URI + "?error_reason=user_denied&error=access_denied");
        waitForDialog(string(tw.norratec.gulu.enums.InstagramError.userAccessDenied.getDescriptionResId()));
        assertEquals("NONE", serverBinding("instagram"));
    }

    @Test
    public void bindingTutorialBindsLine() throws Exception {
        // Called as JavaScript would call the native module.
        module(RNManager.class).showBindingTutorial(1, 2);
        BindingTutorialFragment tutorial = active(BindingTutorialFragment.class);
        assertEquals(Configs.LINE_BINDING_TUTORIAL_URL, shadowOf((WebView) view(tutorial, R.id.webView)).getLastLoadedUrl());
        // Before binding, both the Facebook button and line_btn are hidden.
        assertEquals(View.GONE, view(tutorial, R.id.facebook_bind_btn).getVisibility());
        assertEquals(View.GONE, view(tutorial, R.id.line_btn).getVisibility());

        view(tutorial, R.id.line_bind_btn).performClick();
        answerLine("line-local-token");
        waitForDialog(string(R.string.bind_success));
        // assertFalse accepts the bind button being either GONE or INVISIBLE.
        assertFalse(view(tutorial, R.id.line_bind_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(tutorial, R.id.line_btn).getVisibility());
        assertEquals("BINDED", serverBinding("line"));
        assertEquals("BINDED", prefs().getString(Configs.LINE_BINDING_STATUS, ""));
    }
}
