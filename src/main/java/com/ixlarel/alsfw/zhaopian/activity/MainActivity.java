/*
 * Hosts the main screen: two tabs over a ViewPager with a home and a mine fragment, a take-photo
 * button and a banner ad. init builds the tabs before attaching the pager. It then starts a
 * one-time background import of ID photo templates from assets and shows the banner in the ad
 * container. Views are fetched through findCachedView, which memoizes findViewById results in
 * viewCache. The import runs only while the "loading_data" preference is false. That preference is
 * set on the UI thread after all five asset files are saved.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.ad.AdActivity;
import com.ixlarel.alsfw.zhaopian.adapter.TabPagerAdapter;
import com.ixlarel.alsfw.zhaopian.base.BaseFragment;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.fragment.HomeFragment;
import com.ixlarel.alsfw.zhaopian.util.FileUtils;
import com.ixlarel.alsfw.zhaopian.util.PermissionHelper;
import com.ixlarel.alsfw.zhaopian.util.SpUtils;
import com.ixlarel.alsfw.zhaopian.loginAndVip.ui.MineFragment;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public final class MainActivity extends AdActivity {

    /**
     * Keyed by view id. It holds only views that were actually found, since null lookups are never
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Reuses one shared builder. Each call overwrites the drawables and text before build, so tabs
     * are built one after another, each with its own icons.
     */
    private final QMUITab buildTab(QMUITabBuilder builder, int resNor, int resSel, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, resNor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, resSel));
        builder.setText(title);
        return builder.build(this);
    }

    private final void setupViewPager() {
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new MineFragment());
        ((QMUIViewPager) findCachedView(ViewId.viewPager)).setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        ((QMUIViewPager) findCachedView(ViewId.viewPager)).setOffscreenPageLimit(fragmentList.size());
        ((QMUITabSegment) findCachedView(ViewId.tabSegment)).setupWithViewPager((QMUIViewPager) findCachedView(ViewId.viewPager), false);

    }

    /**
     * Swiping is turned off, so pages change only through the tab segment.
     */
    private final void setupTabs() {
        ((QMUIViewPager) findCachedView(ViewId.viewPager)).setSwipeable(false);

        // 10 dp in pixels, for example 30 px at density 3.0. It is used for both the normal and
        // the selected text size.
        final int textSize = com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this, 10);
        QMUITabBuilder builder = ((QMUITabSegment) findCachedView(ViewId.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0f);
        builder.setTextSize(textSize, textSize);
        // Normal tabs use #dbdbdb and the selected tab uses #2C5CCB.
        builder.setColor(Color.parseColor("#dbdbdb"), Color.parseColor("#2C5CCB"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);

        ((QMUITabSegment) findCachedView(ViewId.tabSegment)).addTab(buildTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, ""));
        ((QMUITabSegment) findCachedView(ViewId.tabSegment)).addTab(buildTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, ""));
        ((QMUITabSegment) findCachedView(ViewId.tabSegment)).notifyDataChanged();

        ((QMUIAlphaImageButton) findCachedView(ViewId.btnTakePhoto)).setOnClickListener(view -> onSelectPhotoClick(this, view));

    }

    private static final void onSelectPhotoClick(MainActivity activity, View view) {
        // The editor opens only through this callback, after the storage and camera permissions
        // are handled by PermissionHelper.
        PermissionHelper.requestPermissions(activity, () -> openIdPhotoEditor(activity),
                "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    /**
     * Opens PhotographActivity with a preset titled 一寸. It has print size 25×35 and electronic
     * size 295×413, passed under the extra key "IdPhotoModel".
     */
    private static final void openIdPhotoEditor(MainActivity activity) {
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        model.setPrintingWidth(25);
        model.setPrintingHeight(35);
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);

        AnkoInternals.internalStartActivity(activity, PhotographActivity.class, new Pair[]{
                TuplesKt.to("IdPhotoModel", model)
        });
    }


    private final void loadIdPhotoData() {
        // Once this flag is true, later launches skip the import.
        boolean loaded = new SpUtils(this, "loading_data").getBoolean("loading_data", false);
        if (loaded) {
            return;
        }

        new Thread(() -> importIdPhotoData(this)).start();
    }

    /**
     * Runs on a worker thread. It reads json/idphoto5, 1, 2, 4 and 3 in that order and tags every
     * parsed item with its file's number before saving it.
     */
    private static final void importIdPhotoData(MainActivity activity) {

        List<Integer> typeList = kotlin.collections.CollectionsKt.listOf(new Integer[]{5, 1, 2, 4, 3});
        for (Integer type : typeList) {
            String json = FileUtils.readAssetText(activity, "json/idphoto" + type + ".json");
            List<IdPhotoModel> data = new Gson().fromJson(json, new TypeToken<ArrayList<IdPhotoModel>>() {
            }.getType());
            for (IdPhotoModel item : data) {
                item.setType(type);
                item.save();
            }
        }
        // The flag is set only after every file has been saved. If the import stops partway, the
        // flag stays unset and the next launch runs it again.
        activity.runOnUiThread(() -> markDataLoaded(activity));

    }

    private static final void markDataLoaded(MainActivity activity) {
        new SpUtils(activity, "loading_data").putBoolean("loading_data", true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Looks in viewCache first and falls back to findViewById, caching only a found view. For
     * example, the first call for ViewId.viewPager searches the layout, and later calls return the
     * stored view.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById == null) {
                return null;
            }
            map.put(id, findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    protected void init() {
        // Fades in over the launcher, which itself finished with no animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


        setupTabs();
        setupViewPager();
        loadIdPhotoData();

        // Runs after the tabs and pager are set up. The banner goes into the container found
        // through the same view cache.
        showBannerAd((FrameLayout) this.findCachedView(ViewId.adContainer));
    }
}
