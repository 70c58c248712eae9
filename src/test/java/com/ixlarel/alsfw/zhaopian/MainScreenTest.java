/*
 * Robolectric tests of MainActivity's home screen and of the MoreActivity and SearchResultActivity
 * screens it leads to. setUp grants camera and storage permissions, builds MainActivity and waits
 * for the true "loading_data" flag the spec lists below depend on. Helpers check the class of a
 * started Intent, build that activity from it, and flatten the IdPhotoModel sent to
 * PhotographActivity into one string so a whole spec is checked in a single assertion. rows()
 * waits because the lists fill only after their activity is set up.
 */
package com.ixlarel.alsfw.zhaopian;

import static android.Manifest.permission.*;
import static android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH;
import static com.ixlarel.alsfw.zhaopian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.adapter.PhotoAdapter;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import java.io.IOException;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity main;

    @Before
    public void setUp() {
        shadowOf(App.getInstance()).grantPermissions(CAMERA, MANAGE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag lives in the "loading_data" preferences under the key of the same name.
        waitUntil(() -> main.getSharedPreferences("loading_data", 0).getBoolean("loading_data", false));
    }

    static void is(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        is(c, i);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String cam(Activity a) {
        Intent i = nextStarted(a);
        is(PhotographActivity.class, i);
        IdPhotoModel m = i.getParcelableExtra("IdPhotoModel");
        // Gives title, printing size, then electronic size, e.g. "一寸25x35/295x413".
        return m.getTitle() + m.getPrintingWidth() + "x" + m.getPrintingHeight() + "/" + m.getElectronicWidth() + "x" + m.getElectronicHeight();
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    static PhotoAdapter rows(RecyclerView rv, int n) {
        // Waits for n items and, unless n is 0, a bound first row; an empty list binds no rows, so
        // that check would never pass.
        waitUntil(() -> rv.getAdapter().getItemCount() == n && (n == 0 || rv.findViewHolderForAdapterPosition(0) != null));
        return (PhotoAdapter) rv.getAdapter();
    }

    @Test // home and mine tabs switch
    public void tabsSwitch() {
        QMUITabSegment ts = main.findViewById(R.id.tabSegment);
        ViewPager vp = main.findViewById(R.id.viewPager);
        // Selecting a tab moves the pager, but not at once, hence the waits.
        ts.selectTab(1);
        waitUntil(() -> vp.getCurrentItem() == 1);
        ts.selectTab(0);
        waitUntil(() -> vp.getCurrentItem() == 0);
    }

    @Test // 一寸, 二寸, 简历 open the camera with their spec
    public void sizesOpenCamera() {
        click(R.id.btnOneInch);
        assertEquals("一寸25x35/295x413", cam(main));
        click(R.id.btnTwoInch);
        assertEquals("二寸35x49/413x578", cam(main));
        click(R.id.btnResume);
        assertEquals("简历25x35/295x413", cam(main));
    }

    @Test // take-photo asks the permissions, then opens the camera with 一寸
    public void takePhotoOpensCamera() {
        // Denying both forces the click to request them instead of opening the camera.
        shadowOf(App.getInstance()).denyPermissions(CAMERA, MANAGE_EXTERNAL_STORAGE);
        click(R.id.btnTakePhoto);
        PermissionsRequest p = shadowOf(main).getLastRequestedPermission();
        // Drops anything the click started so cam() reads only what follows the grant.
        shadowOf(main).clearNextStartedActivities();
        // Answers 0 (PERMISSION_GRANTED) for both requested permissions.
        main.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0, 0});
        assertEquals("一寸25x35/295x413", cam(main));
    }

    @Test // 换底色, 裁剪, 改大小 pick a picture, then open their editor with it; a cancelled pick opens nothing
    public void editorsOpenWithPickedPicture() {
        // btnCrop comes twice; the fourth round cancels the pick, and eds has only three editors
        // because that round must open none.
        int[] ids = {R.id.btnChangeBg, R.id.btnCrop, R.id.btnChangeSize, R.id.btnCrop};
        Class<?>[] eds = {ChangePicBgActivity.class, CropPicActivity.class, ChangeSizeActivity.class};
        for (int k = 0; k < 4; k++) {
            ShadowActivity sa = shadowOf(main);
            sa.clearNextStartedActivities();
            click(ids[k]);
            IntentForResult[] r = {null};
            // The one-element array lets the lambda hand back the popped request.
            waitUntil(() -> (r[0] = sa.getNextStartedActivityForResult()) != null);
            // startActivityForResult is recorded in both queues; popping the plain one here leaves
            // that queue holding only what the result starts.
            sa.getNextStartedActivity();
            assertEquals("android.intent.action.GET_CONTENTimage/*", r[0].intent.getAction() + r[0].intent.getType());
            sa.receiveResult(r[0].intent, k < 3 ? -1 : 0, new Intent().setData(Uri.parse("file:///p/" + k)));
            Intent e = sa.getNextStartedActivity();
            if (k < 3) {
                is(eds[k], e);
                assertEquals("/p/" + k, e.getStringExtra("path"));
            } else {
                assertNull(e);
            }
        }
    }

    @Test // More lists the stored specs of each of its five types; a tap opens the camera
    public void moreListsSpecsByType() {
        click(R.id.layoutMore);
        MoreActivity more = open(MoreActivity.class, nextStarted(main));
        TabLayout tl = more.findViewById(R.id.tl_more);
        // Each entry is tab label plus first row title, e.g. "寸照" + "一寸"; n holds each tab's row
        // count.
        String[] want = {"签证美国签证", "寸照一寸", "考试国家公务员考试", "采集学信网学历照", "证件身份证"};
        int[] n = {4, 5, 4, 3, 4};
        RecyclerView rv = null;
        for (int t = 0; t < 5; t++) {
            tl.getTabAt(t).view.performClick();
            // The fragment is found by the pager's tag form "android:switcher:<pager
            // id>:<position>".
            rv = more.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + t)
                    .getView().findViewById(R.id.recyclerView);
            assertEquals(want[t], ((TextView) tl.getTabAt(t).getCustomView().findViewById(R.id.tv_item)).getText()
                    + rows(rv, n[t]).getItem(0).getTitle());
            if (t == 1) {
                // The second row of the 寸照 tab is 二寸.
                rv.findViewHolderForAdapterPosition(1).itemView.performClick();
                assertEquals("二寸35x49/413x578", cam(more));
            }
        }
    }

    @Test // More is re-created with its lists; a list whose query ends after More closed is still filled
    public void moreRecreatedAndClosedEarly() {
        // A recreated More still fills its first list with four rows.
        rows(Robolectric.buildActivity(MoreActivity.class).setup().recreate().get().findViewById(R.id.recyclerView), 4);
        RecyclerView rv;
        // The activity is built and destroyed while this thread holds the LitePal.class monitor,
        // so any query locking on it can finish only after destroy(); the list must fill anyway.
        synchronized (LitePal.class) {
            var more = Robolectric.buildActivity(MoreActivity.class).setup();
            rv = more.get().findViewById(R.id.recyclerView);
            more.destroy();
        }
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
    }

    @Test // search from Home and from More lists matching specs; an empty search opens nothing
    public void searchListsMatchingSpecs() throws IOException {
        click(R.id.btnSearch);
        SearchResultActivity s = open(SearchResultActivity.class, nextStarted(main));
        EditText et = s.findViewById(R.id.et_search);
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        et.setText("签证");
        et.onEditorAction(IME_ACTION_SEARCH);
        // "签证" matches four specs, 美国签证 first.
        assertEquals("美国签证", rows(rv, 4).getItem(0).getTitle());
        et.setText("zzz");
        et.onEditorAction(IME_ACTION_SEARCH);
        // A search with no match empties the list and shows the toast below.
        rows(rv, 0);
        assertEquals("没有搜索到相关结果~", ShadowToast.getTextOfLatestToast());

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        EditText ed = more.findViewById(R.id.edtSearch);
        // The search box is still empty here, so nothing may start.
        ed.onEditorAction(IME_ACTION_SEARCH);
        assertNull(shadowOf(more).getNextStartedActivity());
        ed.setText("一寸");
        ed.onEditorAction(IME_ACTION_SEARCH);
        s = open(SearchResultActivity.class, nextStarted(more));
        // "一寸" matches three specs, the third being 大一寸.
        assertEquals("大一寸", rows(s.findViewById(R.id.recyclerView), 3).getItem(2).getTitle());
        backShowsAndCloses(s);
    }
}
