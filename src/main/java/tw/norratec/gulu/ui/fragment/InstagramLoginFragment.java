/*
 * Runs an Instagram OAuth sign-in in a WebView and hands the outcome to the caller. It loads the
 * authorize URL with response_type=token and watches navigation for the redirect. It pulls an
 * access token from the redirect URL, or maps the error reason to an InstagramError. Either way it
 * calls InstagramLoginCallback, then pops itself off the back stack. Call setInstagramCallback
 * before the redirect arrives; if no callback is set, the result is dropped but the fragment still
 * closes.
 */
package tw.norratec.gulu.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.norratec.gulu.R;
import tw.norratec.gulu.enums.InstagramError;
import tw.norratec.gulu.util.Configs;

public class InstagramLoginFragment extends BaseFragment {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * May be null; each call site checks it before use.
     */
    private InstagramLoginCallback mCallback;



    public interface InstagramLoginCallback {
        /**
         * In the calls shown, success passes a token and a null error, and failure passes a null
         * token and an error.
         */
        public void didLogin(String accessToken, InstagramError instagramError);
    }

    public static InstagramLoginFragment newInstance() {
        Bundle args = new Bundle();

        InstagramLoginFragment fragment = new InstagramLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instagram_login_frag, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialWebView();
        setFullScreen();
    }

    public void setInstagramCallback(InstagramLoginCallback callback) {
        mCallback = callback;
    }

    private void initialWebView() {
        // response_type=token asks Instagram to put the token in the redirect URL's fragment
        // instead of a code.
        String igURL = Configs.IG_OAUTH_BASE_URL + "?" +
                "client_id=" + Configs.IG_CLIENT_ID + "&response_type=token" + "&redirect_uri=" + Configs.IG_REDIRECT_URI;
        mWebView.loadUrl(igURL);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload runs on API 24 and up. A redirect whose host contains the literal
                // checked here is parsed, and returning true stops the WebView from loading it.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().contains("gulu")) {
                    processResponse(request.getUrl().toString());
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This older overload is acted on only below API 24, and only for URLs starting
                // with Configs.API_HOST. It still returns super's value after processing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Pattern pattern = Pattern.compile("^"+Configs.API_HOST);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()) {
                        processResponse(url);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar once the first page finishes; the null check covers a
                // callback that arrives after the view is gone.
                if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void processResponse(String url) {
        String token;
        // The class matches any character, so the match runs from "#access_token=" to the end of
        // the URL. For example, "...#access_token=abc.123" gives the token "abc.123".
        Pattern pattern = Pattern.compile("#access_token=([/.\\w\\W])+");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            token = matcher.group().split("#access_token=")[1];
            if (mCallback != null) {
                mCallback.didLogin(token, null);
            }

            // The screen closes only after the callback has received the token.
            popBack();

        } else {
            processError(url);
        }
    }

    private void processError(String url) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile("(error_reason)+[\\W][\\w]+");
        matcher = pattern.matcher(url);
        InstagramError error = InstagramError.unknown;

        if (matcher.find()) {
            // For "...error_reason=user_denied&..." the match is "error_reason=user_denied", so
            // reason becomes "user_denied" and maps to userAccessDenied. Any other reason maps to
            // unknown.
            String reason = matcher.group().split("error_reason=")[1];
            if (reason.equals("user_denied")) {

                error = InstagramError.userAccessDenied;

            } else {

                error = InstagramError.unknown;
            }
        } else {

            // A redirect with neither a token nor an error_reason is reported as
            // accessTokenNotFound.
            error = InstagramError.accessTokenNotFound;
        }

        if (mCallback != null) {
            mCallback.didLogin(null, error);
        }
        popBack();
    }

    private void popBack() {
        // Does nothing once detached, when there is no fragment manager, and ignores an
        // IllegalStateException from popping, so a result already delivered is not followed by a
        // crash.
        if (getFragmentManager() != null) {
            try {
                getFragmentManager().popBackStack();
            } catch (IllegalStateException e) {

            }
        }
    }


}
