package com.ixlarel.alsfw.zhaopian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests: the stub server, waiting on background work, and screenshots.
 */
public final class TestSupport {
    private static StubServer server;

    /** Starts the stub server and points the app's server setting at it; call before the App starts. */
    public static StubServer startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/stubserver/data"));
        }
        System.setProperty("zhaopian.server", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The top bar's back button shows the app's back icon, and a tap closes the screen. */
    public static void backShowsAndCloses(Activity activity) throws IOException {
        screenshot(activity, activity.getClass().getSimpleName());
        ImageView back = activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        Bitmap icon = ((BitmapDrawable) activity.getDrawable(R.mipmap.icon_back_new)).getBitmap();
        assertArrayEquals(pixels(icon), pixels(((BitmapDrawable) back.getDrawable()).getBitmap()));
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
