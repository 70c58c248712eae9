/*
 * Re-encodes a picture, given by the intent's path extra, as a JPEG aimed at a size range the user
 * types in kilobytes. init shows the picture and wires the save button to compressImage.
 * compressImage checks the min and max fields, lowers the max to the file's current size and picks
 * a random target in the range. It turns that target into a JPEG quality capped at 90. Encoding
 * and writing run on a worker thread; the UI thread then hides progress, asks the media scanner to
 * index the new file and finishes.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.util.BitmapUtils;
import com.ixlarel.alsfw.zhaopian.util.FileUtils;

import android.media.MediaScannerConnection;

import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class ChangeSizeActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Empty until init copies the path extra in; init finishes the activity when it stays empty.
     */
    private String picturePath = "";

    private final void compressImage() {
        // 解析用户输入的最大值和最小值
        String maxValueStr = StringsKt.trim(((EditText) this.findCachedView(ViewId.et_max)).getText().toString()).toString();
        String minValueStr = StringsKt.trim(((EditText) this.findCachedView(ViewId.et_min)).getText().toString()).toString();
        // Each empty field stops with a toast, and min is checked before max.
        if (minValueStr.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入最小值", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (maxValueStr.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入最大值", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The fields are read again and parsed; parseInt needs base-10 integers within int range.
        int maxValue = Integer.parseInt(StringsKt.trim(((EditText) this.findCachedView(ViewId.et_max)).getText().toString()).toString());
        int minValue = Integer.parseInt(StringsKt.trim(((EditText) this.findCachedView(ViewId.et_min)).getText().toString()).toString());

        // 校验数据合理性
        if (maxValue < minValue) {
            Toast toast = Toast.makeText(this, "最大范围值不能小于最小范围值", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // 获取文件大小
        long fileSizeKB = FileUtils.getFileSize(new File(picturePath)) / 1024;
        if (fileSizeKB < 1) {
            Toast toast = Toast.makeText(this, "文件过小，不需要压缩", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // When the file is smaller than the max, the max drops to the file size. For example, a
        // 500 KB file with max 800 gives max 500.
        if (fileSizeKB < maxValue) {
            if (maxValue > fileSizeKB) {
                maxValue = (int) fileSizeKB;
            }
        }

        // 生成随机值
        Random random = new Random();
        // nextInt needs a positive bound, so a value in [min, max) is drawn only when max exceeds
        // min; otherwise max is used. For example, min 100 and max 300 may give 200. A 50 KB file
        // with min 100 has max clamped to 50, which is used directly.
        int randomValue = maxValue > minValue ? random.nextInt(maxValue - minValue) + minValue : maxValue;

        // 计算压缩质量
        Ref.LongRef compressionQuality = new Ref.LongRef();
        // The quality is the target as a percent of the current size, using an int multiply and a
        // long divide. For example, a target of 200 on a 500 KB file gives 200*100/500 = 40. The
        // 50 KB case gives 100, which is capped to 90 below.
        compressionQuality.element = randomValue * 100 / fileSizeKB;
        if (compressionQuality.element > 90) {
            compressionQuality.element = 90;
        }

        // 保存路径
        String savePath = App.getInstance().getSavePath() + "/" + FileUtils.generateFileName() + ".jpg";

        // 执行压缩操作
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Reads the source through the static picturePath accessor and writes a
                        // JPEG at the computed quality to savePath.
                        BitmapUtils.saveCompressed(getPicturePath(ChangeSizeActivity.this), Bitmap.CompressFormat.JPEG, (int) compressionQuality.element, savePath);
                        runOnUiThread(() -> {
                            hideProgress();
                            // Scanning savePath lets the media store list the new JPEG.
                            MediaScannerConnection.scanFile(ChangeSizeActivity.this, new String[]{savePath}, null, null);
                            Toast toast = Toast.makeText(ChangeSizeActivity.this, "处理完成~", Toast.LENGTH_SHORT);
                            toast.show();
                            finish();
                        });
                        return Unit.INSTANCE;
                    }
                });

    }

    private final void onBackClick(ChangeSizeActivity activity, View it) {
        activity.finish();
    }

    private final void onSaveClick(ChangeSizeActivity activity, View it) {
        activity.compressImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_size;
    }

    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBarLayout = (QMUITopBarLayout) this.findCachedView(ViewId.top_bar);

        topBarLayout.setTitle("改大小");
        topBarLayout.addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View v) {
                ChangeSizeActivity.this.onBackClick(ChangeSizeActivity.this, v);
            }
        });
        topBarLayout.addRightImageButton(R.mipmap.icon_save, R.id.top_bar_right_image).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View v) {
                ChangeSizeActivity.this.onSaveClick(ChangeSizeActivity.this, v);
            }
        });
        String path = this.getIntent().getStringExtra("path");
        if (path == null) {
            path = "";
        }

        this.picturePath = path;
        if (this.picturePath.length() == 0) {
            this.finish();
        } else {
            // Integer.MIN_VALUE is Glide's original-size value for both dimensions, so the preview
            // is not downscaled to the view size.
            Glide.with(this.mContext).load(this.picturePath).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(((ImageView) this.findCachedView(ViewId.iv_picture)));
            this.adjustForStatusBar(((FrameLayout) this.findCachedView(ViewId.fl_container)));
        }
    }

    public static final String getPicturePath(ChangeSizeActivity activity) {
        return activity.picturePath;
    }

    public static final void dismissProgress(ChangeSizeActivity activity) {
        activity.hideProgress();
    }
}
