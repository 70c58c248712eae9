/*
 * Shows a cropped picture given by the "path" extra, labelled with the chosen model's width and
 * height in millimetres. The save button copies the file to the app's save directory and asks the
 * media scanner to index the copy. It then returns RESULT_OK, which makes CropPicActivity close as
 * well.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIVerticalTextView;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.FileUtils;

import android.media.MediaScannerConnection;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CropResultActivity extends BaseActivity {
    // views already looked up, keyed by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_result;
    }

    /**
     * Caches each view found by id; a null lookup is not cached and is repeated on the next call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void init() {
        // A missing or empty path closes the screen at once, as when UCrop gave no output URI.
        String stringExtra = getIntent().getStringExtra("path");
        String picturePath = stringExtra == null ? "" : stringExtra;
        if (picturePath.length() == 0) {
            finish();
            return;
        }
        // With no model extra the boxed value is null, so both labels read "nullmm".
        IdPhotoModel model = getIntent().getParcelableExtra("model");
        ((TextView) findCachedView(ViewId.tvWidth)).setText(String.valueOf(model == null ? null : model.getElectronicWidth()) +
                "mm");
        ((QMUIVerticalTextView) findCachedView(ViewId.tvHeight)).setText(String.valueOf(model == null ? null : model.getElectronicHeight()) +
                "mm");
        ((QMUITopBarLayout) findCachedView(ViewId.topBar)).setTitle("证件照裁剪");
        ((QMUITopBarLayout) findCachedView(ViewId.topBar)).addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image).setOnClickListener(v -> {
            finish();
        });
        ((QMUITopBarLayout) findCachedView(ViewId.topBar)).addRightImageButton(R.mipmap.icon_save, R.id.top_bar_right_image).setOnClickListener(v -> {
            // The copy gets a fresh generated name with ".jpg" in the save directory; the cropped
            // file in the cache stays where it is. Scanning the new path lets galleries list it.
            // RESULT_OK tells CropPicActivity to close too.
            String newPath = App.getInstance().getSavePath() + "/" +
                    FileUtils.generateFileName() + ".jpg";
            FileUtils.copyFile(picturePath, newPath);
            MediaScannerConnection.scanFile(this, new String[]{newPath}, null, null);
            Toast toast = Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT);
            toast.show();
            setResult(Activity.RESULT_OK);
            finish();
        });

        // load the picture at its original size
        Glide.with(mContext).load(picturePath).override(Integer.MIN_VALUE,
                Integer.MIN_VALUE).into((ImageView) findCachedView(ViewId.ivResult));
        showBanner((FrameLayout) findCachedView(ViewId.bannerContainer));
    }
}
