/*
 * Cuts out a picture and changes its background. The picture comes from the intent's path extra.
 * init builds the top bar, fills a five-column color grid whose taps recolor iv_bg, and sends the
 * picture to ImageProcessor. On success the returned string is decoded to a bitmap, written to the
 * temp path and shown in iv_picture, and bitmapLoaded is set. Saving renders cl_content to a
 * bitmap on a worker thread, writes it, then finishes. The cache directory is deleted when the
 * activity is destroyed.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.util.BitmapUtils;
import com.ixlarel.alsfw.zhaopian.util.FileUtils;
import com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessListener;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessListenerDefaults;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessor;
import com.ixlarel.alsfw.zhaopian.view.ImageTouchListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChangePicBgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the path returned by saveBitmap in onSuccess; it stays null until then.
     */
    private String picturePath;

    /**
     * Stays false until processing succeeds. onSaveClick ignores taps while it is false, so no
     * save starts before a processed picture exists.
     */
    private boolean bitmapLoaded;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final void onBackClick(ChangePicBgActivity activity, View it) {
        activity.finish();
    }

    private final void onSaveClick(final ChangePicBgActivity activity, View it) {
        if(!activity.bitmapLoaded) {
            return;
        } else {
            // The progress indicator stays up until the worker posts back to the UI thread, which
            // hides it, shows a toast and finishes.
            activity.showProgress("");
            (new Thread(new Runnable() {
                public final void run() {
                    final View contentView = activity.findCachedView(ViewId.cl_content);

                    // Renders the cl_content view into a bitmap off the UI thread and passes it
                    // straight to saveBitmap with the activity as context.
                    Bitmap bitmap = BitmapUtils.captureView(contentView);
                    BitmapUtils.saveBitmap(activity, bitmap);

                    // The toast and finish must run on the main thread, so they are posted there
                    // once the save returns.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            activity.hideProgress();
                            Toast toast = Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT);
                            toast.show();
                            activity.finish();
                        }
                    });
                }
            })).start();
        }
    }

    private final void setupColorList() {
        ((RecyclerView)this.findCachedView(ViewId.rv_bg_color)).setLayoutManager(new GridLayoutManager(this, 5));
        List<Integer> colors = IdPhotoRepository.getBgColors();
        final BgColorAdapter bgColorAdapter = new BgColorAdapter(colors);
        // Index 1 starts selected, but this only marks the adapter. In this class iv_bg is
        // recolored only inside the click listener below.
        bgColorAdapter.select(1);
        bgColorAdapter.setOnItemClickListener((adapter, view, position) -> {
            // select returns a boolean. The backdrop takes the tapped item's color int only when
            // it returns true.
            if(bgColorAdapter.select(position)) {
                ((ImageView)ChangePicBgActivity.this.findCachedView(ViewId.iv_bg)).setBackgroundColor(((Number)bgColorAdapter.getItem(position)).intValue());
            }
        });
        ((RecyclerView)this.findCachedView(ViewId.rv_bg_color)).setAdapter(bgColorAdapter);
    }

    private final void loadPicture(String path) {
        // Processing needs the network. Without it a toast is shown and the screen closes before
        // any request is made.
        if(!IdPhotoRepository.isNetworkAvailable(this)) {
            Toast toast = Toast.makeText(this, "网络不可用，请连接网络~", Toast.LENGTH_SHORT);
            toast.show();
            this.finish();
        } else {
            this.showProgress("处理中，请稍等...");
            ImageProcessor.processImage(this, new ImageProcessListener() {
                public void onSuccess(String result) {
                    ChangePicBgActivity.dismissProgress(ChangePicBgActivity.this);
                    // Set before the result is decoded and written, so the save button works from
                    // this point on.
                    ChangePicBgActivity.this.bitmapLoaded = true;
                    // The result string is decoded with stringToBitmap and written under the app
                    // temp path. The returned path is what Glide loads on the next line.
                    ChangePicBgActivity.this.picturePath = BitmapUtils.saveBitmap(ChangePicBgActivity.getActivityContext(ChangePicBgActivity.this), BitmapUtils.stringToBitmap(result), App.getInstance().getTempPath());
                    // Integer.MIN_VALUE for both dimensions is Glide's original-size value, so the
                    // image is not downscaled to the view size.
                    Glide.with(ChangePicBgActivity.getActivityContext(ChangePicBgActivity.this)).load(ChangePicBgActivity.getPicturePath(ChangePicBgActivity.this)).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(((ImageView)ChangePicBgActivity.this.findCachedView(ViewId.iv_picture)));
                    new ImageTouchListener((ImageView)ChangePicBgActivity.this.findCachedView(ViewId.iv_picture));
                }

                public void onFail(String msg) {
                    // Runs the interface's default failure handling first. It then hides progress,
                    // shows msg against the top bar and closes the screen.
                    ImageProcessListenerDefaults.onFail(this, msg);
                    ChangePicBgActivity.dismissProgress(ChangePicBgActivity.this);
                    ChangePicBgActivity.showErrorOnBar(ChangePicBgActivity.this, ChangePicBgActivity.this.findCachedView(ViewId.top_bar), msg);
                    ChangePicBgActivity.this.finish();
                }
            }, path);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pic_bg;
    }

    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            if(view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    @Override
    protected void init() {
        // A missing extra is treated like an empty one, and either case ends the activity at once.
        String path = this.getIntent().getStringExtra("path");
        if(path == null) {
            path = "";
        }

        if(path.length() == 0) {
            this.finish();
        } else {
            QMUITopBarLayout topBarLayout = (QMUITopBarLayout)this.findCachedView(ViewId.top_bar);

            topBarLayout.setTitle("抠图换底色");
            topBarLayout.addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image).setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View v) {
                    ChangePicBgActivity.this.onBackClick(ChangePicBgActivity.this, v);
                }
            });
            topBarLayout.addRightImageButton(R.mipmap.icon_save, R.id.top_bar_right_image).setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View v) {
                    ChangePicBgActivity.this.onSaveClick(ChangePicBgActivity.this, v);
                }
            });
            this.setupColorList();
            this.loadPicture(path);
            this.adjustForStatusBar(((FrameLayout)this.findCachedView(ViewId.fl_container)));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Clears the app cache directory on every destroy. That includes the early exits for an
        // empty path or no network.
        FileUtils.deleteDirectory(App.getInstance().getCachePath());
        super.onDestroy();
    }

    /**
     * Returns the base class mContext, which onSuccess uses as the context for saveBitmap and
     * Glide.
     */
    public static final Context getActivityContext(ChangePicBgActivity activity) {
        return activity.mContext;
    }

    public static final String getPicturePath(ChangePicBgActivity activity) {
        return activity.picturePath;
    }

    public static final void dismissProgress(ChangePicBgActivity activity) {
        activity.hideProgress();
    }

    public static final void setBitmapLoaded(ChangePicBgActivity activity, boolean loaded) {
        activity.bitmapLoaded = loaded;
    }

    public static final void setPicturePath(ChangePicBgActivity activity, String path) {
        activity.picturePath = path;
    }

    public static final void showErrorOnBar(ChangePicBgActivity activity, View view, String msg) {
        activity.showError(view, msg);
    }
}
