package tw.norratec.gulu.ui.fragment.reactnative;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.activity.InitialActivity;
import tw.norratec.gulu.ui.activity.LoginActivity;
import tw.norratec.gulu.ui.activity.MainActivity;

/**
 * Full-screen "Tutorials" module. Pushed by InitialFragment on first start and by the profile's
 * tutorials row. When the user finishes it, JS calls RNManager.startUse, which comes back to
 * startUse here.
 */
public class TutorialsFragment extends BaseReacNativeFragment {

    public static TutorialsFragment newInstance() {
        Bundle args = new Bundle();
        TutorialsFragment fragment = new TutorialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tutorials_frag;
    }

    @Override
    protected String getModuleName() {
        return "Tutorials";
    }

    @Override
    protected Bundle initialProperties() {
        return getArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the tab bar while it is shown from the profile.
        setFullScreen();
    }

    /**
     * A user who is not logged in goes on to log in. A logged-in user goes to the main screen when
     * the tutorial ran at start-up, or back to the profile when it was opened from there.
     */
    public void startUse(boolean isLogin) {
        if (!isLogin) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else if (getActivity() instanceof InitialActivity) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
