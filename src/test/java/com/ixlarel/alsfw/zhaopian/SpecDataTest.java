/*
 * Robolectric tests of bundled-spec loading and of the bitmap and file helpers, run against a
 * local stub server started once for the class. The first test launches MainActivity twice and
 * checks the LitePal spec table after each launch, so a repeated import would show as a higher
 * count. It waits on the "loading_data" preference flag, then queries by type and by title. The
 * second test writes bitmaps to the app's cache dir and compares the JPEG and file-size results of
 * BitmapUtils and FileUtils.
 */
package com.ixlarel.alsfw.zhaopian;

import static android.graphics.Bitmap.CompressFormat.JPEG;
import static android.graphics.Color.*;
import static com.ixlarel.alsfw.zhaopian.util.FileUtils.getFileSize;
import static com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository.searchModels;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import com.ixlarel.alsfw.zhaopian.activity.MainActivity;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.*;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpecDataTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test builds an activity, so the server setting is already in place when
        // the app starts, as TestSupport.startServer requires.
        TestSupport.startServer();
    }

    /**
     * Keeps the query's order, so the list assertions below check order as well as content.
     */
    static List<String> titles(List<IdPhotoModel> l) {
        return l.stream().map(IdPhotoModel::getTitle).collect(toList());
    }

    // First launch imports every bundled spec once, a second imports nothing; a type query and a search.
    @Test
    public void importOnceThenQuery() throws Exception {
        SpUtils sp = new SpUtils(RuntimeEnvironment.getApplication(), "loading_data");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Pumps the main looper for up to 15 s until the first launch has stored the loading flag
        // as true.
        TestSupport.waitUntil(() -> sp.getBoolean("loading_data", false));
        // 20 is the number of spec rows expected after the first import.
        assertEquals(20, searchModels("").size());
        // The flag is already true here, so instead of waiting on it the test sleeps and idles the
        // looper, giving any second import time to run before the recount.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(20, searchModels("").size());
        // Type "5" should give exactly these four visa specs, in stored order.
        assertEquals(asList("美国签证", "日本签证", "申根签证", "韩国签证"),
                titles(LitePal.where("type=?", "5").find(IdPhotoModel.class)));
        // A title search for "一寸" should match these three specs, in this order.
        assertEquals(asList("一寸", "小一寸", "大一寸"), titles(searchModels("一寸")));
    }

    // Lower JPEG quality gives a smaller file; file sizes; fillBackground colours only transparent pixels.
    @Test
    public void bitmapAndFileRules() {
        Application app = RuntimeEnvironment.getApplication();
        String d = app.getCacheDir().getPath();
        // 4096 = 64 × 64 random colours; OR-ing with BLACK makes every pixel opaque, and noise
        // makes the JPEG size depend clearly on quality.
        int[] px = new Random(1).ints(4096).map(c -> c | BLACK).toArray();
        String src = BitmapUtils.saveBitmap(app, Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888), d);
        File hi = new File(d, "h.jpg"), lo = new File(d, "l.jpg");
        BitmapUtils.saveCompressed(src, JPEG, 90, hi.getPath());
        BitmapUtils.saveCompressed(src, JPEG, 20, lo.getPath());
        assertEquals(hi.length(), getFileSize(hi));
        assertTrue(getFileSize(lo) > 0 && getFileSize(lo) < getFileSize(hi));
        // A directory and a missing file should each report size 0.
        assertEquals(0, getFileSize(new File(d)) + getFileSize(new File(d, "none")));
        // A new bitmap is fully transparent, so after the next line only pixel (1, 0) is opaque
        // red.
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 0, RED);
        // fillBackground returns the bitmap to check, so the result replaces b.
        b = BitmapUtils.fillBackground(BLUE, b);
        assertEquals(BLUE, b.getPixel(0, 0));
        assertEquals(RED, b.getPixel(1, 0));
    }
}
