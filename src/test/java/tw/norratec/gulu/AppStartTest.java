package tw.norratec.gulu;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import tw.norratec.gulu.ui.activity.InitialActivity;
import tw.norratec.gulu.ui.fragment.reactnative.TutorialsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's launcher intent on Robolectric, against the replacement server, with
 * a PNG of the launch screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherIntentStartsInitialActivityAndShowsTheLaunchScreen() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(InitialActivity.class.getName(), launch.getComponent().getClassName());

        final ActivityController<InitialActivity> controller = Robolectric.buildActivity(InitialActivity.class, launch).setup();
        settle();
        screenshot(controller.get(), "launch");
        // A first start goes to the tutorial.
        Fragment tutorial = controller.get().getSupportFragmentManager().findFragmentByTag(TutorialsFragment.class.getSimpleName());
        assertTrue(tutorial instanceof TutorialsFragment);
        assertEquals("Tutorials", ((ReactRootView) tutorial.getView().findViewById(R.id.react_root_view)).getJSModuleName());
    }
}
