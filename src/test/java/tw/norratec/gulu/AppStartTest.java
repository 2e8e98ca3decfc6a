/*
 * Checks the cold start. The launcher intent must name InitialActivity, and the launch screen must
 * show a spinner that is really drawn in a screenshot. After the pending work runs, a first start
 * must land on the tutorial fragment hosting the Tutorials React component.
 */
package tw.norratec.gulu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;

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

        ActivityController<InitialActivity> controller;
        Bitmap png;
        View spinner;
        // The server answers no request until the launch screen is drawn: the spinner shows.
        synchronized (server) {
            // setup drives the activity through create, start and resume, so its views are laid
            // out before the spinner is checked.
            controller = Robolectric.buildActivity(InitialActivity.class, launch).setup();
            spinner = controller.get().findViewById(R.id.progress_bar);
            assertTrue(spinner.isShown());
            png = BitmapFactory.decodeFile(screenshot(controller.get(), "launch").getPath());
        }
        int[] at = new int[2];
        // Window coordinates line up with the screenshot, because it is drawn from the decor
        // view's top-left corner.
        spinner.getLocationInWindow(at);
        int drawn = 0;
        for (int x = at[0]; x < at[0] + spinner.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + spinner.getHeight(); y++) {
                // Pixel (0, 0) is taken as the background colour. Over the spinner's box, e.g. 48
                // by 48 gives 2304 comparisons, a single differing pixel is enough to pass.
                drawn += png.getPixel(x, y) == png.getPixel(0, 0) ? 0 : 1;
            }
        }
        assertTrue("the spinner is the background's colour", drawn > 0);
        // This runs only after the lock is released, so the server can now answer the start
        // requests.
        settle();
        // A first start goes to the tutorial.
        Fragment tutorial = controller.get().getSupportFragmentManager().findFragmentByTag(TutorialsFragment.class.getSimpleName());
        assertTrue(tutorial instanceof TutorialsFragment);
        assertEquals("Tutorials", ((ReactRootView) tutorial.getView().findViewById(R.id.react_root_view)).getJSModuleName());
    }
}
