/*
 * Startup screen that lets InitialPresenter decide where the app goes next. A new presenter is
 * built each time the view is created and runs on every onStart. It answers through the
 * IInitialView callbacks: a blocking update notice, an optional update dialog, an announcement,
 * the login screen, the tutorial or MainActivity. Each path that opens an activity also finishes
 * the host activity. isUserInterrupt records whether the fragment has stopped, and the Play Store
 * request code links showUpdateAppDialog to onActivityResult.
 */
package tw.norratec.gulu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import tw.norratec.gulu.R;
import tw.norratec.gulu.contract.view.IInitialView;
import tw.norratec.gulu.presenter.InitialPresenter;
import tw.norratec.gulu.ui.activity.LoginActivity;
import tw.norratec.gulu.ui.activity.MainActivity;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;
import tw.norratec.gulu.util.ActivityUtils;
import tw.norratec.gulu.util.DeepLinkUtils;
import tw.norratec.gulu.util.UiUtils;

public class InitialFragment extends BaseFragment implements IInitialView {

    private InitialPresenter initialPresenter;

    private Button mReloadButton;
    private ProgressBar mProgressBar;
    private LinearLayout mErrorLayout;

    /**
     * Holds the one open dialog; each dialog method dismisses it before opening another.
     */
    private MaterialDialog mMateialDialog;

    /**
     * True from onStop until the next onStart, and read by showTutorial.
     */
    private boolean isUserInterrupt;

    public static InitialFragment newInstance() {
        Bundle args = new Bundle();
        InitialFragment fragment = new InitialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.initial_frag, container, false);
        mReloadButton = (Button) view.findViewById(R.id.reload_btn);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mErrorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built from the Activity on each view creation; the previous one is released here, and
        // the last in onDestroy.
        if (initialPresenter != null) {
            initialPresenter.destroy();
        }
        initialPresenter = new InitialPresenter(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        isUserInterrupt = false;
        // Starting the presenter on every onStart reruns the startup checks each time the screen
        // returns to the foreground.
        initialPresenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        isUserInterrupt = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last presenter built in onViewCreated.
        initialPresenter.destroy();
    }

    @Override
    public void showUpdateNecessary(String message) {
        // The error layout is shown with no reload button, so the user's only action is to open
        // the Play Store.
        mProgressBar.setVisibility(View.GONE);
        mReloadButton.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        ((TextView) mErrorLayout.findViewById(R.id.error_text)).setText(message);
        ((Button) mErrorLayout.findViewById(R.id.error_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.launchGooglePlayStore(getActivity());
            }
        });
    }

    @Override
    public void showUpdateAppDialog(String title, String content, final UiUtils.OnDialogDismissListener listener) {
        UiUtils.dismissDialog(mMateialDialog);
        mMateialDialog = UiUtils.updateAppDialog(getContext()).getBuilder()
                .title(title)
                .content(content)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Uses the fragment overload with request code 1616, which
                        // onActivityResult below checks, so the result comes back to this
                        // fragment.
                        ActivityUtils.launchGooglePlayStore(InitialFragment.this, 1616);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining the update closes the dialog and lets the presenter continue
                        // through the listener.
                        dialog.dismiss();
                        listener.onDismiss();
                    }
                })
                .show();
    }

    @Override
    public void showAnnouncementDialog(String title, String content, String link,
                                       final UiUtils.OnDialogDismissListener listener) {
        UiUtils.dismissDialog(mMateialDialog);
        // The link and the dismiss listener are handled by UiUtils.announcementDialog; this method
        // only sets the title and content.
        mMateialDialog = UiUtils.announcementDialog(getActivity(), link, listener).getBuilder()
                .title(title)
                .content(content)
                .show();
    }

    @Override
    public void showLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to this startup screen; the same
        // applies to the other activity launches below.
        getActivity().finish();
    }

    @Override
    public void showTutorial() {
        TutorialsFragment tutorialsFragment = TutorialsFragment.newInstance();
        // Skipped once the fragment has stopped, or while a tutorial already shows; the next
        // onStart runs the presenter again.
        if (!isUserInterrupt && getFragmentManager().findFragmentByTag(TutorialsFragment.class.getSimpleName()) == null) {
            popTo(tutorialsFragment, this);
        }
    }

    @Override
    public void showMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Deep-link data from the launching intent is forwarded to MainActivity only when the
        // converter returns a bundle.
        Bundle deepLinkBundle = DeepLinkUtils.convertToDeepLinkBundle(getActivity().getIntent());
        if (deepLinkBundle != null) {
            intent.putExtras(deepLinkBundle);
        }
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showProfileDetail(boolean isProfileComplete) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Sends the profile-completion flag to MainActivity under the "is_profile_complete" key,
        // with no deep-link data.
        intent.putExtra("is_profile_complete", isProfileComplete);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showProgress() {
        // Progress, reload button and error layout are shown one at a time; each of these methods
        // hides the other two.
        mProgressBar.setVisibility(View.VISIBLE);
        mReloadButton.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void showReloadButton(String text) {
        mErrorLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mReloadButton.setVisibility(View.VISIBLE);
        mReloadButton.setText(text);
        // The listener is set again on every call and replaces the last one; a tap asks the
        // presenter to reload.
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialPresenter.reloadData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the Play Store re-checks the login state instead of rerunning the whole
        // start sequence.
        if (requestCode == 1616) {
            initialPresenter.validateLoggedIn();
        }
    }
}
