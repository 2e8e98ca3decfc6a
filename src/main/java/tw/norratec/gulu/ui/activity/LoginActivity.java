package tw.norratec.gulu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.AccountKit;
import com.linecorp.linesdk.auth.LineLoginApi;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.ILoginView;
import tw.norratec.gulu.model.User;
import tw.norratec.gulu.presenter.LoginPresenter;
import tw.norratec.gulu.services.ResourcesService;
import tw.norratec.gulu.ui.fragment.BaseFragment;
import tw.norratec.gulu.util.UiUtils;

/**
 * Sign-in screen, reached from InitialFragment and from GuluHelper's logouts. The activity is the
 * ILoginView: it shows the dialogs and moves on to MainActivity. The buttons live in LoginFragment,
 * because LoginPresenter needs a Fragment: Facebook login is started from it, and the Facebook,
 * LINE (5555) and Account Kit (3333) results come back through its onActivityResult.
 */
public class LoginActivity extends BaseActivity implements ILoginView {

    /**
     * Set by GuluHelper.unauthorizedLogout, so a forced logout can be told from a user-initiated
     * one.
     */
    public static final String IS_UNAUTHORIZED_LOGOUT = "is_unauthorized_logout";

    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {
        super.onCreateWithReactNative(savedInstanceState);

        setContentView(R.layout.login_act);

        if (savedInstanceState == null) {
            LoginFragment fragment = LoginFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            transaction.commit();

            // Shown once, on arrival after a forced logout; not again after recreation.
            if (getIntent().getBooleanExtra(IS_UNAUTHORIZED_LOGOUT, false)) {
                mMaterialDialog = UiUtils.unauthorizedLogOutReminderDialog(this);
                mMaterialDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.dismissDialog(mMaterialDialog);
    }

    @Override
    public void showMainActivity() {
        UiUtils.dismissDialog(mMaterialDialog);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off as InitialFragment.showProfileDetail: MainActivity opens the profile form when
     * the extra is false.
     */
    @Override
    public void showProfileDetail(boolean isUpdating) {
        UiUtils.dismissDialog(mMaterialDialog);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(User.IS_PROFILE_COMPLETE, isUpdating);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the current dialog, normally the progress dialog.
     */
    @Override
    public void showErrorDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.materialDialog(this, ResourcesService.getInstance(this).getString(R.string.error_occurred), message);
        mMaterialDialog.show();
    }

    @Override
    public void showProgressDialog(String message) {
        UiUtils.dismissDialog(mMaterialDialog);
        mMaterialDialog = UiUtils.progressMaterialDialog(this, message);
        mMaterialDialog.show();
    }

    /**
     * The three sign-in buttons. It owns the LoginPresenter, with the host activity as its view,
     * and forwards every activity result to it.
     */
    public static class LoginFragment extends BaseFragment {

        private LoginPresenter mPresenter;
        private Button mFacebookLoginBtn;
        private Button mLineLoginBtn;
        private Button mPhoneLoginBtn;

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.facebook_login_btn:
                        mPresenter.loginWithFacebook();
                        break;
                    case R.id.line_login_btn:
                        loginWithLine();
                        break;
                    case R.id.phone_login_btn:
                        loginWithPhone();
                        break;
                }
            }
        };

        public static LoginFragment newInstance() {
            Bundle args = new Bundle();
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created once per fragment: each LoginPresenter registers its own Facebook callback.
            mPresenter = new LoginPresenter(this, (ILoginView) getActivity());
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.login_frag, container, false);
            mFacebookLoginBtn = (Button) view.findViewById(R.id.facebook_login_btn);
            mLineLoginBtn = (Button) view.findViewById(R.id.line_login_btn);
            mPhoneLoginBtn = (Button) view.findViewById(R.id.phone_login_btn);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mFacebookLoginBtn.setOnClickListener(mOnClickListener);
            mLineLoginBtn.setOnClickListener(mOnClickListener);
            mPhoneLoginBtn.setOnClickListener(mOnClickListener);
        }

        /**
         * Facebook (its Login request code), LINE (5555) and Account Kit (3333) all end here.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }

        private void loginWithLine() {
            Intent lineIntent = LineLoginApi.getLoginIntent(getContext(),
                    ResourcesService.getInstance(getContext()).getString(R.string.line_channel_id));
            // The request code must match the one the presenter checks in onActivityResult.
            startActivityForResult(lineIntent, 5555);
        }

        private void loginWithPhone() {
            Intent accountKitIntent = AccountKit.getLoginIntent(getContext());
            // The request code must match the one the presenter checks in onActivityResult.
            startActivityForResult(accountKitIntent, 3333);
        }
    }
}
