package com.ixlarel.alsfw.zhaopian;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ixlarel.alsfw.zhaopian.activity.LauncherActivity;
import com.ixlarel.alsfw.zhaopian.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a phone would: the App from the manifest, LauncherActivity with the stub server
 * running, then each activity it starts, until MainActivity; each screen is saved under
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void launchReachesMainScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.screenshot(screen, "LauncherActivity");
        while (!(screen instanceof MainActivity)) {
            Intent next = TestSupport.nextStarted(screen);
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            TestSupport.screenshot(screen, screen.getClass().getSimpleName());
        }
        assertEquals(App.getInstance(), screen.getApplication());
    }
}
