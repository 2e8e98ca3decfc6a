package tw.norratec.gulu;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import tw.norratec.gulu.ui.activity.InitialActivity;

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
        File png = screenshot(controller.get(), "launch");
        assertTrue(png.length() > 0);
    }
}
