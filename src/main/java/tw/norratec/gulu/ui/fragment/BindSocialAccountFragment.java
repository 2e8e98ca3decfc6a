/*
 * Shows and changes which of three social accounts, Facebook, LINE and Instagram, are linked to
 * the user, with a presenter doing the binding work and calling back into the update, dialog and
 * bindSuccess methods here. Button taps start a flow: Facebook goes straight to the presenter,
 * LINE launches the LINE SDK login activity whose result returns through onActivityResult to the
 * presenter, and Instagram opens an InstagramLoginFragment that answers through didLogin. The
 * presenter is made in onCreate and started in onViewCreated. The fragment stays registered with
 * EventService from onCreate to onDestroy, so a posted BindSocialAccountEvent makes the presenter
 * refresh. A single dialog field holds whichever progress or error dialog is current.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.ReactContext;
import com.google.common.eventbus.Subscribe;
import com.linecorp.linesdk.auth.LineLoginApi;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IBindSocialAccountView;
import tw.norratec.gulu.enums.InstagramError;
import tw.norratec.gulu.event.BindSocialAccountEvent;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.BindSocialAccountPresenter;
import tw.norratec.gulu.reactnative.RNBindingEventsManager;
import tw.norratec.gulu.services.EventService;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.activity.BaseActivity;
import tw.norratec.gulu.util.UiUtils;

public class BindSocialAccountFragment extends BaseFragment implements IBindSocialAccountView, InstagramLoginFragment.InstagramLoginCallback {

    private Button mFacebookBindBtn;
    private Button mLindBindBtn;
    private Button mIgBindBtn;
    private TextView mLineBindText;
    private TextView mFacebookBindText;
    private TextView mIgBindText;
    private Toolbar mToolbar;
    /**
     * Holds the one dialog this fragment shows; each show method dismisses it before replacing it,
     * and onDestroy dismisses whatever is left.
     */
    private MaterialDialog mMaterialDialog;
    private BindSocialAccountPresenter mPresenter;
    /**
     * Shared by all three bind buttons and dispatched by view id; an id not listed here does
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.facebook_bind_btn:
                    BindSocialAccountFragment.this.mPresenter.performBindFacebook();
                    break;
                case R.id.ig_bind_btn:
                    final InstagramLoginFragment instagramLoginFragment = InstagramLoginFragment.newInstance();
                    // The callback is set before the login fragment is shown so that its didLogin
                    // result comes back to this fragment.
                    instagramLoginFragment.setInstagramCallback(BindSocialAccountFragment.this);
                    BindSocialAccountFragment.this.popTo(instagramLoginFragment, BindSocialAccountFragment.this);
                    break;
                case R.id.line_bind_btn:
                    BindSocialAccountFragment.this.loginWithLine();
                    break;
            }
        }
    };

    public static BindSocialAccountFragment newInstance() {

        Bundle args = new Bundle();

        BindSocialAccountFragment fragment = new BindSocialAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so one presenter lives for the whole fragment,
        // across view rebuilds, until onDestroy destroys it.
        mPresenter = new BindSocialAccountPresenter(this, this);
        // Registration must come before any BindSocialAccountEvent is posted for
        // onBindSocialAccountChanged to receive it; it is paired with the unregister in onDestroy.
        EventService.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_social_accounts_frag, container, false);
        mLineBindText = (TextView) view.findViewById(R.id.line_bind_text);
        mFacebookBindText = (TextView) view.findViewById(R.id.facebook_bind_text);
        mIgBindText = (TextView) view.findViewById(R.id.ig_bind_text);
        mLindBindBtn = (Button) view.findViewById(R.id.line_bind_btn);
        mFacebookBindBtn = (Button) view.findViewById(R.id.facebook_bind_btn);
        mIgBindBtn = (Button) view.findViewById(R.id.ig_bind_btn);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.initialToolbar();
        this.mFacebookBindBtn.setOnClickListener(this.mOnClickListener);
        this.mLindBindBtn.setOnClickListener(this.mOnClickListener);
        this.mIgBindBtn.setOnClickListener(this.mOnClickListener);

        // Started after the views are found and their listeners attached, so any update or dialog
        // call the presenter makes can reach them.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing first keeps a progress or error dialog from outliving the fragment; after
        // that the presenter is destroyed and the subscription dropped.
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mPresenter.destroy();
        EventService.getInstance().unregister(this);
    }

    private void initialToolbar() {
        this.mToolbar.setNavigationIcon(R.drawable.native_back_btn);
        this.mToolbar.setTitle(R.string.bind_social_account);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStack is asynchronous, so the fragment is removed on the manager's next
                // pass rather than during this click.
                BindSocialAccountFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Runs through EventService for each BindSocialAccountEvent, including the one bindSuccess
     * posts, and asks the presenter to reload the binding states.
     */
    @Subscribe
    public void onBindSocialAccountChanged(BindSocialAccountEvent event) {
        this.mPresenter.update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The LINE login started by loginWithLine returns here; the request code, result and data
        // are passed on unchanged for the presenter to handle.
        this.mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateFacebookStatus(User.BindingStatus status) {
        switch (status) {
            case NONE:
                this.mFacebookBindText.setVisibility(View.GONE);
                this.mFacebookBindBtn.setVisibility(View.VISIBLE);
                break;
            case BINDED:
                this.mFacebookBindText.setVisibility(View.VISIBLE);
                this.mFacebookBindBtn.setVisibility(View.GONE);
                break;
            case REBIND:
                this.mFacebookBindText.setVisibility(View.GONE);
                this.mFacebookBindBtn.setVisibility(View.VISIBLE);
                this.mFacebookBindBtn.setText(ResourcesService.getInstance(this.getContext()).getString(R.string.relink));
                break;
        }
    }

    @Override
    public void updateLineStatus(User.BindingStatus status) {
        switch (status) {
            case NONE:
                this.mLineBindText.setVisibility(View.GONE);
                this.mLindBindBtn.setVisibility(View.VISIBLE);
                break;
            case BINDED:
                this.mLineBindText.setVisibility(View.VISIBLE);
                this.mLindBindBtn.setVisibility(View.GONE);
                break;
            case REBIND:
                this.mLineBindText.setVisibility(View.GONE);
                this.mLindBindBtn.setVisibility(View.VISIBLE);
                this.mLindBindBtn.setText(ResourcesService.getInstance(this.getContext()).getString(R.string.relink));
                break;
        }
    }

    @Override
    public void updateInstagramStatus(User.BindingStatus status) {
        switch (status) {
            case NONE:
                this.mIgBindText.setVisibility(View.GONE);
                this.mIgBindBtn.setVisibility(View.VISIBLE);
                break;
            case BINDED:
                this.mIgBindText.setVisibility(View.VISIBLE);
                this.mIgBindBtn.setVisibility(View.GONE);
                break;
            case REBIND:
                this.mIgBindText.setVisibility(View.GONE);
                this.mIgBindBtn.setVisibility(View.VISIBLE);
                this.mIgBindBtn.setText(ResourcesService.getInstance(this.getContext()).getString(R.string.relink));
                break;
        }
    }

    @Override
    public void showProgressDialog(String message) {
        // Any current dialog is dismissed first, so at most one dialog from this fragment is on
        // screen and the field always points at the visible one.
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mMaterialDialog = UiUtils.progressMaterialDialog(this.getContext(), message);
        this.mMaterialDialog.show();
    }

    @Override
    public void showErrorDialog(String title, String message) {
        UiUtils.dismissDialog(this.mMaterialDialog);
        this.mMaterialDialog = UiUtils.materialDialog(this.getContext(), title, message);
        this.mMaterialDialog.show();
    }

    @Override
    public void bindSuccess(User.SocialAccount socialAccount) {
        // Posting the event lets every subscriber, this fragment included, refresh its binding
        // state before React Native is told which account was linked.
        EventService.getInstance().post(new BindSocialAccountEvent());
        // The cast requires the host activity to be a BaseActivity; when it has no React context,
        // only the React Native notification is skipped and the rest still runs.
        ReactContext reactContext = ((BaseActivity) this.getActivity()).getReactContext();
        if (null != reactContext) {
            switch (socialAccount) {
                case FACEBOOK:
                    RNBindingEventsManager.fbBinded(reactContext);
                    break;
                case LINE:
                    RNBindingEventsManager.lineBinded(reactContext);
                    break;
                case INSTAGRAM:
                    RNBindingEventsManager.igBinded(reactContext);
                    break;
            }
        }
        // Dismissed last, closing whatever dialog is current, such as a progress dialog.
        UiUtils.dismissDialog(this.mMaterialDialog);
    }

    private void loginWithLine() {
        // Builds the LINE SDK login intent for the channel id held in string resources.
        final Intent lineIntent = LineLoginApi.getLoginIntent(BindSocialAccountFragment.this.getContext(), ResourcesService.getInstance(BindSocialAccountFragment.this.getContext()).getString(R.string.line_channel_id));
        // The result arrives in onActivityResult carrying this request code.
        startActivityForResult(lineIntent, 5555);
    }

    @Override
    public void didLogin(String token, InstagramError error) {
        if (null != token) {
            this.mPresenter.performBindInstagram(token);
        } else {
            switch (error) {
                case unknown:
                    this.showErrorDialog(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.unknown.getDescriptionResId()));
                    break;
                case userAccessDenied:
                    this.showErrorDialog(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.userAccessDenied.getDescriptionResId()));
                    break;
                case accessTokenNotFound:
                    this.showErrorDialog(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.accessTokenNotFound.getDescriptionResId()));
                    break;
                case requestUrlNotFound:
                    this.showErrorDialog(ResourcesService.getInstance(this.getContext()).getString(R.string.error_occurred),
                            ResourcesService.getInstance(this.getContext()).getString(InstagramError.requestUrlNotFound.getDescriptionResId()));
                    break;
            }
        }
    }
}
