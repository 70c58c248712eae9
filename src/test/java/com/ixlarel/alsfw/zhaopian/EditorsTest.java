/*
 * Robolectric tests for the background, size and crop screens, run against the stub server. open
 * starts a screen with a path extra, saved requires exactly one file in the app's save folder, and
 * toast checks the latest toast text. The crop tests share the specs stored by crop() and wait on
 * the screen's spec list through titles. resize deletes the file it measured, so the next call
 * again finds exactly one.
 */
package com.ixlarel.alsfw.zhaopian;

import static com.ixlarel.alsfw.zhaopian.PhotoEditTest.*;
import static com.ixlarel.alsfw.zhaopian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.BitmapUtils;
import com.yalantis.ucrop.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    static <T extends Activity> T open(Class<T> c, String path) {
        return Robolectric.buildActivity(c, new Intent().putExtra("path", path)).setup().get();
    }

    static File saved() {
        File[] f = new File(App.getInstance().getSavePath()).listFiles();
        assertEquals(1, f.length);
        return f[0];
    }

    static void toast(String s) {
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    // a cut-out larger than the screen is shown whole and centred, and saved so over the chosen colour
    @Test
    public void changeBackgroundSaves() {
        Bitmap big = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(pic(false)), 1200, 1600, false);
        var a = open(ChangePicBgActivity.class, BitmapUtils.saveBitmap(null, big, App.getInstance().getCachePath()));
        waitUntil(() -> ((ImageView) a.findViewById(R.id.iv_picture)).getDrawable() != null);
        // Row 2 of the colour list is 0xFFFF0000 in getBgColors' order, which is Color.RED, so the
        // saved margins must be pure red.
        row(a, R.id.rv_bg_color, 2);
        click(a, R.id.top_bar_right_image);
        waitUntil(a::isFinishing);
        Bitmap b = BitmapFactory.decodeFile(saved().getPath());
        assertEquals(Color.RED, b.getPixel(1, 1));
        // Scans the middle row inwards from both sides past the red pixels, so l and r end on the
        // first non-red pixel from each side. Both margins must exist and match within a fiftieth
        // of the width, for example 12 px for a 600 px wide image.
        int y = b.getHeight() / 2, l = 0, r = b.getWidth() - 1;
        while (l < r && b.getPixel(l, y) == Color.RED) l++;
        while (r > l && b.getPixel(r, y) == Color.RED) r--;
        assertTrue(l > 0 && l < r);
        assertEquals(l, b.getWidth() - 1 - r, b.getWidth() / 50);
    }

    static void size(Activity a, String min, String max) {
        ((EditText) a.findViewById(R.id.et_min)).setText(min);
        ((EditText) a.findViewById(R.id.et_max)).setText(max);
        click(a, R.id.top_bar_right_image);
    }

    static long resize(String p, String min, String max) {
        var a = open(ChangeSizeActivity.class, p);
        size(a, min, max);
        waitUntil(a::isFinishing);
        File f = saved();
        long n = f.length();
        f.delete();
        return n;
    }

    // a range gives a JPEG within it in the save folder
    @Test
    public void changeSizeWritesJpegInRange() {
        // The saved length is turned into whole KB, rounding down, before the range check.
        long n = resize(pic(false), "5", "20") / 1024;
        assertTrue(n >= 5 && n <= 20);
    }

    // empty min, empty max, max below min and a file under 1 KB each toast and save nothing
    @Test
    public void changeSizeRejects() {
        var a = open(ChangeSizeActivity.class, pic(false));
        size(a, "", "9");
        toast("请输入最小值");
        size(a, "1", "");
        toast("请输入最大值");
        size(a, "9", "1");
        toast("最大范围值不能小于最小范围值");
        // An 8x8 bitmap file is far under 1 KB, so the size screen refuses it before compressing.
        String t = BitmapUtils.saveBitmap(a, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), a.getCacheDir().getPath());
        size(open(ChangeSizeActivity.class, t), "1", "9");
        toast("文件过小，不需要压缩");
        assertFalse(a.isFinishing());
        assertEquals(0, new File(App.getInstance().getSavePath()).list().length);
    }

    /**
     * Gives the byte size of a JPEG at quality q, to compare with what the screen saved.
     */
    static long jpeg(String p, int q) {
        var o = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(p).compress(Bitmap.CompressFormat.JPEG, q, o);
        return o.size();
    }

    // quality = target*100/fileSize, at most 90: a larger target gives a larger file
    @Test
    public void changeSizeQuality() {
        String p = pic(false);
        long kb = new File(p).length() / 1024;
        // A target of 999 KB gives 999*100/kb, which is above 90 for any picture under 1110 KB, so
        // the cap of 90 applies.
        assertEquals(jpeg(p, 90), resize(p, "999", "999"));
        // A quarter of the size in whole KB, with integer division: for kb = 201 the target is 50
        // and the quality is 5000 / 201 = 24.
        assertEquals(jpeg(p, (int) (kb / 4 * 100 / kb)), resize(p, "" + kb / 4, "" + kb / 4));
    }

    /**
     * Stores a square 600x600 spec of the given type.
     */
    static void spec(String title, int type) {
        IdPhotoModel m = new IdPhotoModel();
        m.setTitle(title);
        m.setElectronicWidth(600);
        m.setElectronicHeight(600);
        m.setType(type);
        m.save();
    }

    static String titles(CropPicActivity a) {
        String s = "";
        // Joins the titles shown by the screen's spec list, each followed by a comma, so an empty
        // list gives an empty string.
        for (IdPhotoModel m : CropPicActivity.getPerTypeDataAdapter(a).getData()) s += m.getTitle() + ",";
        return s;
    }

    static CropPicActivity crop() {
        spec("美国签证", 5);
        spec("一寸", 1);
        spec("二寸", 1);
        var a = open(CropPicActivity.class, pic(false));
        // Only the visa spec of type 5 may show at first, since the first type tab is type 5 in
        // getModelTypes' order.
        waitUntil(() -> titles(a).equals("美国签证,"));
        return a;
    }

    // the types are listed, a type tap lists its specs; a path that is no picture closes the screen
    @Test
    public void cropListsTypesAndSpecs() {
        // A path to a file that does not exist must close the screen at once.
        assertTrue(open(CropPicActivity.class, new File(App.getInstance().getCacheDir(), "none.jpg").getPath()).isFinishing());
        var a = crop();
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.typeRecyclerView)).getAdapter().getItemCount());
        row(a, R.id.typeRecyclerView, 1);
        waitUntil(() -> titles(a).equals("一寸,二寸,"));
    }

    static void search(CropPicActivity a, String q) {
        EditText e = a.findViewById(R.id.etSearch);
        e.setText(q);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // a search lists the matching specs, or toasts when none match
    @Test
    public void cropSearch() {
        var a = crop();
        search(a, "寸");
        waitUntil(() -> titles(a).equals("一寸,二寸,"));
        search(a, "护照");
        waitUntil(() -> titles(a).isEmpty());
        toast("没有搜索到相关结果~");
    }

    // a spec tap crops to its ratio; saving the result writes the file and closes both screens
    @Test
    public void cropAndSave() {
        var a = crop();
        row(a, R.id.modelRecyclerView, 0);
        // The crop screen is built from the intent that the spec tap started, and its result is
        // fed back to the crop list by hand.
        var u = Robolectric.buildActivity(UCropActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent out = shadowOf(u).getResultIntent();
        a.onActivityResult(UCrop.REQUEST_CROP, shadowOf(u).getResultCode(), out);
        File f = new File(UCrop.getOutput(out).getPath());
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        // The stored spec is 600x600, so the crop must come out square.
        assertEquals(b.getWidth(), b.getHeight());
        Intent r = shadowOf(a).getNextStartedActivity();
        var c = Robolectric.buildActivity(CropResultActivity.class, r).setup().get();
        click(c, R.id.top_bar_right_image);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        assertEquals(f.length(), saved().length());
        // The crop list is checked to close only once the result screen's OK has been delivered to
        // it.
        shadowOf(a).receiveResult(r, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }
}
