/*
 * Shows a web tutorial for one binding mode, chosen by an int argument from 0 to 3, together with
 * buttons that bind an account or open the matching app. The mode picks the URL loaded in the
 * WebView, the toolbar title and which React Native binding event a success fires. A
 * BindingTutorialPresenter, created with each new view, decides through the show and hide methods
 * which buttons appear. Binding runs in three ways: Facebook goes to the presenter, LINE returns
 * through onActivityResult, and Instagram returns through didLogin from an InstagramLoginFragment.
 * A success posts BindSocialAccountEvent, notifies React Native and shows a dialog that closes
 * itself after one second.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.linecorp.linesdk.auth.LineLoginApi;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IBindingTutorialView;
import tw.norratec.gulu.enums.InstagramError;
import tw.norratec.gulu.event.BindSocialAccountEvent;
import tw.norratec.gulu.presenter.BindingTutorialPresenter;
import tw.norratec.gulu.reactnative.RNBindingEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.Configs;
import tw.norratec.gulu.util.UiUtils;

public class BindingTutorialFragment extends BaseFragment implements IBindingTutorialView, InstagramLoginFragment.InstagramLoginCallback {

    /**
     * Argument key under which newInstance stores the mode and onViewCreated and showSuccess read
     * it back.
     */
    private static String MODE = "MODE";
    private Toolbar mToolbar;
    private Button mFbBindingBtn;
    private Button mFbMessageBtn;
    private Button mIgBindingBtn;
    private Button mIgBtn;
    private Button mLineBindingBtn;
    private Button mLineBtn;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private BindingTutorialPresenter mPresenter;
    /**
     * The one dialog currently shown; each show method dismisses it before assigning a new one.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Set once a page finishes loading; it lives on the fragment instance, so it survives the view
     * being destroyed and rebuilt.
     */
    private boolean isLoaded;
    /**
     * One listener for all six buttons: the bind buttons start a bind flow, and the others open
     * the Facebook messaging, Instagram or LINE app through ActivityUtils.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.facebook_bind_btn:
                    BindingTutorialFragment.this.mPresenter.bindFb();
                    break;
                case R.id.facebook_message_btn:
                    ActivityUtils.launchFacebookMessage(BindingTutorialFragment.this.getActivity());
                    break;
                case R.id.ig_bind_btn:
                    final InstagramLoginFragment instagramLoginFragment = InstagramLoginFragment.newInstance();
                    instagramLoginFragment.setInstagramCallback(BindingTutorialFragment.this);
                    // Setting the callback before showing the login fragment routes its result to
                    // didLogin below.
                    BindingTutorialFragment.this.popTo(instagramLoginFragment, BindingTutorialFragment.this);
                    break;
                case R.id.ig_btn:
                    ActivityUtils.launchInstagram(BindingTutorialFragment.this.getActivity());
                    break;
                case R.id.line_bind_btn:
                    final Intent lineIntent = LineLoginApi.getLoginIntent(BindingTutorialFragment.this.getContext(), ResourcesService.getInstance(BindingTutorialFragment.this.getContext()).getString(R.string.line_channel_id));
                    // The LINE login result comes back to onActivityResult with this request code
                    // and is passed to the presenter.
                    startActivityForResult(lineIntent, 5555);
                    break;
                case R.id.line_btn:
                    ActivityUtils.launchLine(BindingTutorialFragment.this.getActivity());
                    break;
            }
        }
    };

    /**
     * The mode is only stored in the arguments here; it is read back each time the view is created
     * and each time showSuccess runs.
     */
    public static BindingTutorialFragment newInstance(@BindingTutorialPresenter.Mode int mode) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        BindingTutorialFragment fragment = new BindingTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so this reset does not happen when only the
        // view is rebuilt.
        this.isLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.binding_tutorial_frag, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mFbBindingBtn = (Button) view.findViewById(R.id.facebook_bind_btn);
        mFbMessageBtn = (Button) view.findViewById(R.id.facebook_message_btn);
        mIgBindingBtn = (Button) view.findViewById(R.id.ig_bind_btn);
        mIgBtn = (Button) view.findViewById(R.id.ig_btn);
        mLineBindingBtn = (Button) view.findViewById(R.id.line_bind_btn);
        mLineBtn = (Button) view.findViewById(R.id.line_btn);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read from the arguments rather than a field, which keeps the mode available after the
        // fragment is recreated from saved state.
        final @BindingTutorialPresenter.Mode int mode = this.getArguments().getInt(MODE);

        mFbBindingBtn.setOnClickListener(mOnClickListener);
        mFbMessageBtn.setOnClickListener(mOnClickListener);
        mIgBindingBtn.setOnClickListener(mOnClickListener);
        mIgBtn.setOnClickListener(mOnClickListener);
        mLineBindingBtn.setOnClickListener(mOnClickListener);
        mLineBtn.setOnClickListener(mOnClickListener);

        // A new presenter is built for every view, after the listeners are in place, and started
        // before the web view and toolbar are set up.
        this.mPresenter = new BindingTutorialPresenter(this, this, mode);
        this.mPresenter.start();

        this.initialWebView(mode);
        this.initialToolbar(mode);
        this.setFullScreen();

        // When the view is rebuilt after a page has already finished once, the progress bar is
        // hidden straight away instead of showing until the reloaded page finishes.
        if (this.isLoaded) {
            this.mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initialWebView(@BindingTutorialPresenter.Mode int mode) {
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar may already be hidden when a later page finishes, so it is hidden only
                // while still visible.
                if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // Marking the page as loaded on any finished page is what the check in
                // onViewCreated relies on.
                BindingTutorialFragment.this.isLoaded = true;
            }
        });

        // JavaScript and automatic window opening are enabled for the tutorial pages, and overview
        // mode with a wide viewport scales each page out to fit the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Mode 0 loads the app tutorial, 1 Instagram, 2 LINE and 3 Facebook; any other value loads
        // no page.
        switch (mode) {
            case 0:
                this.mWebView.loadUrl(Configs.APP_BINDING_TUTORIAL_URL);
                break;
            case 1:
                this.mWebView.loadUrl(Configs.IG_BINDING_TUTORIAL_URL);
                break;
            case 2:
                this.mWebView.loadUrl(Configs.LINE_BINDING_TUTORIAL_URL);
                break;
            case 3:
                this.mWebView.loadUrl(Configs.FB_BINDING_TUTORIAL_URL);
                break;
        }
    }

    private void initialToolbar(@BindingTutorialPresenter.Mode int mode) {
        // Titles follow the same mode numbering as initialWebView; any other value leaves the
        // toolbar without a title set here.
        switch (mode) {
            case 0:
                this.mToolbar.setTitle(ResourcesService.getInstance(this.getContext()).getString(R.string.bind_app_title));
                break;
            case 1:
                this.mToolbar.setTitle(ResourcesService.getInstance(this.getContext()).getString(R.string.bind_ig_title));
                break;
            case 2:
                this.mToolbar.setTitle(R.string.bind_line_title);
                break;
            case 3:
                this.mToolbar.setTitle(ResourcesService.getInstance(this.getContext()).getString(R.string.bind_fb_title));
                break;
        }

        this.mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        this.mToolbar.setTitleTextColor(ResourcesService.getInstance(this.getContext()).getColor(android.R.color.white));
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate pops synchronously, so the fragment is removed before the
                // click handler returns.
                BindingTutorialFragment.this.getFragmentManager().popBackStackImmediate();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super so the base handling runs first; the presenter receives every result,
        // including that of the LINE login started in the click listener.
        this.mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mMaterialDialog = UiUtils.progressMaterialDialog(this.getContext(), message);
        this.mMaterialDialog.show();
    }

    @Override
    public void showSuccess(String title, String message) {
        // The mode decides which React Native event is sent: 1 Instagram, 2 LINE, 3 Facebook. Mode
        // 0 sends none but still posts the event and shows the dialog.
        final @BindingTutorialPresenter.Mode int mode = this.getArguments().getInt(MODE);

        // Posted first so that subscribers, such as BindSocialAccountFragment while it is
        // registered, can refresh their binding states.
        EventService.getInstance().post(new BindSocialAccountEvent());
        // Needs the host activity to be a BaseActivity; a null React context skips only the
        // notification.
        ReactContext reactContext = ((BaseActivity) this.getActivity()).getReactContext();
        if (null != reactContext) {
            switch (mode) {
                case 1:
                    RNBindingEventsManager.igBinded(reactContext);
                    break;
                case 2:
                    RNBindingEventsManager.lineBinded(reactContext);
                    break;
                case 3:
                    RNBindingEventsManager.fbBinded(reactContext);
                    break;
            }
        }
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mMaterialDialog = UiUtils.materialDialog(this.getContext(), title, message);
        this.mMaterialDialog.show();

        // Handler() binds to the calling thread's looper, so the delayed task runs on the same
        // thread that showed the dialog.
        Handler dismissHandler = new Handler();
        // Captured in a final local so the delayed task dismisses this exact dialog; if another
        // dialog replaces mMaterialDialog within the second, that newer one stays open.
        final MaterialDialog successDialog = this.mMaterialDialog;
        Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // The checks skip the dismissal when the fragment has been detached or the dialog
                // was already closed within the delay.
                if (BindingTutorialFragment.this.isAdded() && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        };

        // A dialog shown at time t closes at about t + 1000 ms, unless one of the checks above
        // fails.
        dismissHandler.postDelayed(dismissRunnable, 1000L);
    }

    @Override
    public void showError(String title, String message) {
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mMaterialDialog = UiUtils.materialDialog(this.getContext(), title, message);
        this.mMaterialDialog.show();
    }

    @Override
    public void showFbBindingButton() {
        this.mFbBindingBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFbBindingButton() {
        this.mFbBindingBtn.setVisibility(View.GONE);
    }

    @Override
    public void showFbMessageButton() {
        this.mFbMessageBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFbMessageButton() {
        this.mFbMessageBtn.setVisibility(View.GONE);
    }

    @Override
    public void showIgBindingButton() {
        this.mIgBindingBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideIgBindingButton() {
        this.mIgBindingBtn.setVisibility(View.GONE);
    }

    @Override
    public void showIgButton() {
        this.mIgBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideIgButton() {
        this.mIgBtn.setVisibility(View.GONE);
    }

    @Override
    public void showLineBindingButton() {
        this.mLineBindingBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLineBindingButton() {
        this.mLineBindingBtn.setVisibility(View.GONE);
    }

    @Override
    public void showLineOpenButton() {
        this.mLineBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLineOpenButton() {
        this.mLineBtn.setVisibility(View.GONE);
    }

    @Override
    public void didLogin(String token, InstagramError error) {
        if (null != token) {
            this.mPresenter.bindIg(token);
        } else {
            switch (error) {
                case unknown:
                    this.showError(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.unknown.getDescriptionResId()));
                    break;
                case userAccessDenied:
                    this.showError(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.userAccessDenied.getDescriptionResId()));
                    break;
                case accessTokenNotFound:
                    this.showError(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.accessTokenNotFound.getDescriptionResId()));
                    break;
                case requestUrlNotFound:
                    this.showError(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.requestUrlNotFound.getDescriptionResId()));
                    break;
            }
        }
    }
}
