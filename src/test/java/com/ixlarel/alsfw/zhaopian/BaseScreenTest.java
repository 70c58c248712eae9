/*
 * Robolectric tests run against the stub server. One test checks that the launcher screen's bound
 * field is the view with the splash container id. The other drives the main screen's take-photo
 * button through a refused path, an asked-then-granted path and an already-granted path. answer
 * builds a fresh main screen, clicks the button, checks that both permissions in P were requested
 * and replies with the given camera result. camera checks that the next started activity is the
 * photograph screen carrying the spec titled 一寸.
 */
package com.ixlarel.alsfw.zhaopian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;

import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    static final String[] P = {"android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    // A screen on the base activity opens with its layout and ButterKnife-bound views.
    @Test
    public void launcherOpensWithBoundViews() throws Exception {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Reads the private field by reflection so the test can compare it with the view found by
        // id.
        Field f = LauncherActivity.class.getDeclaredField("mSplashContainer");
        f.setAccessible(true);
        assertTrue(f.get(a) instanceof FrameLayout);
        assertSame(a.findViewById(R.id.splash_container), f.get(a));
    }

    // Take photo: a refusal toasts and opens nothing; asked-then-granted and granted open the 一寸 camera.
    @Test
    public void takePhotoPermissionBranches() {
        MainActivity a = answer(-1);
        assertEquals("权限被拒绝，无法继续", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        camera(a = answer(0));
        // With both permissions held at app level, the next click runs the action with no new
        // request.
        shadowOf(a.getApplication()).grantPermissions(P);
        a.findViewById(R.id.btnTakePhoto).performClick();
        camera(a);
    }

    static MainActivity answer(int r) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.btnTakePhoto).performClick();
        ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(P, q.requestedPermissions);
        shadowOf(a).clearNextStartedActivities();
        // The storage answer is always 0, PERMISSION_GRANTED, so only r decides: -1,
        // PERMISSION_DENIED, must toast and start nothing.
        a.onRequestPermissionsResult(q.requestCode, P, new int[]{0, r});
        return a;
    }

    static void camera(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotographActivity.class.getName(), i.getComponent().getClassName());
        IdPhotoModel m = i.getParcelableExtra("IdPhotoModel");
        assertEquals("一寸", m.getTitle());
        assertEquals(413, m.getElectronicHeight());
    }
}
