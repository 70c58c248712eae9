/*
 * Robolectric tests of the photo flow and the editor behind it. PhotographActivity takes or picks
 * a picture and opens EditActivity with the spec and the path of the cut-out result. EditActivity
 * changes colour, whitening, dress and smoothing, with undo, redo and save, and EditStack's rules
 * are also checked directly. Pictures come from pic(), a 295x413 bitmap (the 一寸 electronic size)
 * with a seeded noise block, saved as a transparent PNG or a JPEG on light grey, so each run sees
 * the same pixels. Helpers wait with waitUntil because results arrive after the click.
 * AppConfig.isVip is static, and the VIP save test sets it back to false.
 */
package com.ixlarel.alsfw.zhaopian;

import static com.ixlarel.alsfw.zhaopian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.ad.AppConfig;
import com.ixlarel.alsfw.zhaopian.entity.*;
import com.ixlarel.alsfw.zhaopian.util.*;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest {
    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    static Intent spec() {
        IdPhotoModel m = new IdPhotoModel();
        m.setTitle("一寸");
        m.setElectronicWidth(295);
        m.setElectronicHeight(413);
        // Only title and electronic size are set; the printing size stays unset.
        return new Intent().putExtra("IdPhotoModel", m);
    }

    // a block of dark noise on a light background (JPEG) or on nothing (PNG)
    static String pic(boolean cut) {
        Bitmap b = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        // cut leaves the background fully transparent; otherwise it is opaque light grey.
        if (!cut) b.eraseColor(0xFFEEEEEE);
        // Seed 1 gives the same noise on every run; the block spans x 80..214 and y 100..319.
        Random r = new Random(1);
        for (int x = 80; x < 215; x++) {
            for (int y = 100; y < 320; y++) b.setPixel(x, y, 0xFF000000 | r.nextInt(0x808080));
        }
        String p = BitmapUtils.saveBitmap(null, b, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        // The source is read as the old path before p += ".jpg" names the target, so the JPEG path
        // is returned.
        if (!cut) BitmapUtils.saveCompressed(p, Bitmap.CompressFormat.JPEG, 90, p += ".jpg");
        return p;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // a finger put down on the view's centre as the window lays it out, moved by dx and lifted
    static void touch(Activity a, int id, int dx) {
        View v = a.findViewById(id), root = a.getWindow().getDecorView();
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The view's centre in window coordinates, matching where the decor view routes the
        // events.
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN lands on the centre, then MOVE and UP on x + dx, so dx 30 is a 30-pixel horizontal
        // drag and 0 a tap.
        for (int k = 0; k < 3; k++) root.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], x + (k > 0 ? dx : 0), y, 0));
        // Runs what the gesture posted to the main looper before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    static PhotographActivity camera() {
        return Robolectric.buildActivity(PhotographActivity.class, spec()).setup().get();
    }

    static void pick(Activity a, String path) {
        click(a, R.id.btn_album);
        // Answers the album request with RESULT_OK and a file Uri of the picture.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    static void opensEditor(Activity a) {
        Intent i = nextStarted(a);
        assertEquals(EditActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("一寸", ((IdPhotoModel) i.getParcelableExtra("IdPhotoModel")).getTitle());
        Bitmap b = BitmapFactory.decodeFile(i.getStringExtra("path"));
        // Corner pixel 0 means fully transparent, i.e. the background was removed.
        assertEquals(0, b.getPixel(0, 0));
        // For 295x413 this samples (147, 165), inside the noise block, which must stay opaque.
        assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() * 2 / 5)));
        // The camera closes itself once the editor is opened.
        assertTrue(a.isFinishing());
    }

    static boolean tip(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && has(d.getWindow().getDecorView(), s);
    }

    static boolean has(View v, String s) {
        // The "" + turns the CharSequence into a String; the loop checks every descendant and |=
        // keeps any match.
        boolean f = v instanceof TextView && s.equals("" + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f |= has(((ViewGroup) v).getChildAt(i), s);
        return f;
    }

    // a taken photo comes back without its background and opens the editor with the spec
    @Test
    public void shotOpensEditor() {
        var a = camera();
        click(a, R.id.btn_take_picture);
        opensEditor(a);
    }

    // so does an album photo
    @Test
    public void albumPhotoOpensEditor() {
        var a = camera();
        pick(a, pic(false));
        opensEditor(a);
    }

    // an unreadable or a damaged picture (half a PNG): the server's message is shown and the camera stays
    @Test
    public void failureShowsTip() throws IOException {
        byte[] png = Files.readAllBytes(new File(pic(true)).toPath());
        // Nine zero bytes, then the first half of a real PNG.
        for (byte[] bad : List.of(new byte[9], Arrays.copyOf(png, png.length / 2))) {
            var a = camera();
            File f = new File(a.getCacheDir(), "bad.jpg");
            Files.write(f.toPath(), bad);
            pick(a, f.getPath());
            waitUntil(() -> tip("图片无法识别"));
            ShadowDialog.getLatestDialog().dismiss();
            assertFalse(a.isFinishing());
        }
    }

    // no network: a toast and nothing is sent
    @Test
    public void offlineToast() {
        var a = camera();
        // No active network marks the device offline.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(a, R.id.btn_take_picture);
        ShadowLooper.idleMainLooper();
        assertEquals("网络不可用，请连接网络~", ShadowToast.getTextOfLatestToast());
        // No dialog at all, in line with no request being made.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // no face: a tip and no picture is taken
    @Test
    public void noFaceBlocksShot() {
        var a = camera();
        a.onFaceDetected(true, 0);
        click(a, R.id.btn_take_picture);
        ShadowLooper.idleMainLooper();
        assertTrue(tip("未检测到人脸，请保持正脸看向镜头"));
    }

    static EditActivity edit(String path) {
        var a = Robolectric.buildActivity(EditActivity.class, spec().putExtra("path", path)).setup().get();
        // Waits for layout and for the first bitmap, so callers see the photo as shown.
        waitUntil(() -> a.findViewById(R.id.ivPhoto).getWidth() > 0 && shown(a) != null);
        return a;
    }

    static Bitmap shown(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.ivPhoto)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    static void row(Activity a, int id, int pos) {
        RecyclerView r = a.findViewById(id);
        waitUntil(() -> r.findViewHolderForAdapterPosition(pos) != null);
        r.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    static int bg(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.flPhoto).getBackground()).getColor();
    }

    static boolean dressed(Activity a) {
        Bitmap b = BitmapUtils.captureView(a.findViewById(R.id.stickerView));
        // Compares the sticker view's capture with an all-transparent bitmap of the same size; any
        // drawn pixel counts as dressed.
        return !b.sameAs(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
    }

    // background colour and whitening change the photo; undo and redo step through them, and undoing a colour keeps
    // the whitening
    @Test
    public void colourWhitenUndoRedo() {
        String p = pic(true);
        var a = edit(p);
        Bitmap orig = BitmapFactory.decodeFile(p);
        // Row 2 of the colour list is red.
        row(a, R.id.recyclerColor, 2);
        assertEquals(Color.RED, bg(a));
        click(a, R.id.llWhiten);
        waitUntil(() -> !shown(a).sameAs(orig));
        // First undo removes the whitening but keeps red; the second returns the white background;
        // the two redos replay red, then whitening.
        click(a, R.id.btnUndo);
        assertTrue(shown(a).sameAs(orig));
        assertEquals(Color.RED, bg(a));
        click(a, R.id.btnUndo);
        assertEquals(Color.WHITE, bg(a));
        click(a, R.id.btnRedo);
        assertEquals(Color.RED, bg(a));
        click(a, R.id.btnRedo);
        waitUntil(() -> !shown(a).sameAs(orig));
        // each step whitens on a worker; waiting for each keeps none posting into the next test
        BooleanSupplier done = () -> !ShadowDialog.getLatestDialog().isShowing();
        row(a, R.id.recyclerColor, 3);
        waitUntil(done);
        row(a, R.id.recyclerColor, 2);
        waitUntil(done);
        click(a, R.id.btnUndo);
        waitUntil(done);
        // Colours 3 then 2 were applied after the whitening; undoing the last must leave whitening
        // selected.
        assertTrue(a.findViewById(R.id.ivWhiten).isSelected());
    }

    // a dress is drawn, undone, redone and taken off by row 0; the smoothing toggle on screen changes the
    // photo and back; the photo opens fitted and a drag moves it
    @Test
    public void dressAndSmooth() throws IOException {
        String p = pic(true);
        var a = edit(p);
        screenshot(a, "EditActivity");
        ImageView iv = a.findViewById(R.id.ivPhoto);
        float[] m = new float[9], n = new float[9];
        iv.getImageMatrix().getValues(m);
        // The photo opens fitted: scale is the smaller of the view's width/295 and height/413.
        assertEquals(Math.min(iv.getWidth() / 295f, iv.getHeight() / 413f), m[Matrix.MSCALE_X], 0.001);
        touch(a, R.id.ivPhoto, 30);
        iv.getImageMatrix().getValues(n);
        // The 30-pixel drag moves the translation by 30, within half a pixel.
        assertEquals(m[Matrix.MTRANS_X] + 30, n[Matrix.MTRANS_X], 0.5);
        click(a, R.id.llChange);
        row(a, R.id.recyclerDress, 1);
        assertTrue(dressed(a));
        click(a, R.id.btnUndo);
        assertFalse(dressed(a));
        click(a, R.id.btnRedo);
        assertTrue(dressed(a));
        row(a, R.id.recyclerDress, 0);
        assertFalse(dressed(a));
        Bitmap orig = BitmapFactory.decodeFile(p);
        // Tap 0 turns smoothing on and the photo differs from the file; tap 1 turns it off and the
        // photo matches again; the toggle's selected state follows.
        for (int k = 0; k < 2; k++) {
            touch(a, R.id.ibSmooth, 0);
            boolean on = k == 0;
            waitUntil(() -> shown(a).sameAs(orig) != on);
            assertEquals(on, a.findViewById(R.id.ibSmooth).isSelected());
        }
    }

    // saving unpaid asks to pay
    @Test
    public void saveUnpaidShowsPayDialog() {
        AppConfig.isVip = false;
        var a = edit(pic(true));
        click(a, R.id.ivSave);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        assertFalse(a.isFinishing());
    }

    // a VIP save writes the photo at the spec's size over the colour, and its row
    @Test
    public void saveAsVipWritesPhotoAndRow() {
        AppConfig.isVip = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        var a = edit(pic(true));
        row(a, R.id.recyclerColor, 2);
        click(a, R.id.ivSave);
        // Saving ends by finishing the editor, so the test waits for that.
        waitUntil(a::isFinishing);
        AppConfig.isVip = false;
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        String f = LitePal.where("name=?", "一寸").find(PhotoEntity.class).get(0).getFilePath();
        assertTrue(f.startsWith(App.getInstance().getSavePath()));
        Bitmap b = BitmapFactory.decodeFile(f);
        assertEquals("295x413", b.getWidth() + "x" + b.getHeight());
        // (2,2) lies outside the noise block, so the red background shows there, while (147,165)
        // is inside it.
        assertEquals(Color.RED, b.getPixel(2, 2));
        assertNotEquals(Color.RED, b.getPixel(147, 165));
    }

    // a push after undo drops the redo branch; undo reaches null; redo replays
    @Test
    public void editStackRules() {
        // push a, b; undo gives a; push c drops b, leaving [a, c]; canStep(false) now reports no
        // redo; two undos reach a, then null; canStep(true) then reports no undo; redos replay a,
        // then c.
        var s = new EditStack<String>();
        s.push("a");
        s.push("b");
        assertEquals("a", s.undo());
        s.push("c");
        assertEquals(Arrays.asList("a", "c"), s.getItems());
        assertFalse(s.canStep(false));
        assertEquals("a", s.undo());
        assertNull(s.undo());
        assertFalse(s.canStep(true));
        assertEquals("a", s.redo());
        assertEquals("c", s.redo());
    }
}
