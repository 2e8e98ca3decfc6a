package tw.norratec.gulu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import tw.norratec.gulu.R;
import tw.norratec.gulu.ui.fragment.InitialFragment;

/**
 * Launcher. It only hosts InitialFragment, which reads the launch intent (deep links) itself and
 * decides where to go next. TutorialsFragment is pushed on top of it by InitialFragment and found
 * again by its class-name tag, so nothing else lives here.
 */
public class InitialActivity extends BaseActivity {

    @Override
    protected void onCreateWithReactNative(@Nullable Bundle savedInstanceState) {
        super.onCreateWithReactNative(savedInstanceState);

        setContentView(R.layout.initial_act);

        // After recreation the fragment manager restores InitialFragment (and a tutorial above
        // it) by itself.
        if (savedInstanceState == null) {
            InitialFragment fragment = InitialFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        }
    }
}
