/*
 * Takes an ID-photo source image, either shot with the camera or picked from the album, and turns
 * it into a processed image for the edit screen. init reads the IdPhotoModel extra, wires the
 * Camera2Helper capture and face listeners, registers the album picker and loads a thumbnail into
 * the album button. Both a captured photo (onPictureTaken) and a picked one (the picker callback)
 * go through startFaceProcessing. On success it saves the result and opens EditActivity; on
 * failure it resumes the preview. A PhotoEntity posted on EventBus closes the screen.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.entity.PhotoEntity;
import com.ixlarel.alsfw.zhaopian.util.BitmapUtils;
import com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessListener;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessListenerDefaults;
import com.ixlarel.alsfw.zhaopian.util.image.ImageProcessor;
import com.ixlarel.alsfw.zhaopian.view.camera2.AutoFitTextureView;

import lib.camera.face.helper.core.Camera2Helper;
import lib.media.store.loader.util.MediaLoader;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class PhotographActivity extends BaseActivity implements Camera2Helper.CaptureListener, Camera2Helper.FaceDetectListener {
    /**
     * Views found by id, so each id is looked up with findViewById only once.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;

    private Camera2Helper cameraHelper;

    /**
     * Stays 0 until the face listener reports, so the shutter is refused until then.
     */
    private int faceCount;
    private IdPhotoModel idPhotoModel;

    /**
     * When true, init hides the beautify panel and the flash button.
     */
    private boolean isAppearance;

    @Override
    protected boolean isStatusTextDark() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph;
    }

    /**
     * Only non-null lookups are cached, so an id that is missing from the layout is searched again
     * on every call.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        if (findViewById == null) {
            return null;
        }
        map.put(id, findViewById);
        return findViewById;
    }

    @Override
    public void onCaptureFailed() {
        showErrorTip(findCachedView(ViewId.topbar), "拍摄异常！");
    }

    @Override
    protected void init() {
        // Without the model the screen cannot continue, so it finishes before EventBus
        // registration and camera setup. This leaves cameraHelper null.
        IdPhotoModel idPhotoModel = getIntent().getParcelableExtra("IdPhotoModel");
        if (idPhotoModel == null) {
            finish();
            return;
        }
        this.idPhotoModel = idPhotoModel;
        EventBus.getDefault().register(this);
        isAppearance = getIntent().getBooleanExtra("is_appearance", false);

        ((QMUITopBarLayout) findCachedView(ViewId.topbar)).addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image).setOnClickListener(view -> finish());
        // Only a completed pick goes on to processing; a cancelled picker result does nothing.
        pickerMedia = registerForActivityResult(new MediaPickerContract(), result -> {
            if (result.isPicker()) {
                startFaceProcessing(result.getFirstPath());
            }
        });
        AutoFitTextureView autoFitTextureView = (AutoFitTextureView) findCachedView(ViewId.auto_fit_texture_view);
        this.cameraHelper = new Camera2Helper(this, autoFitTextureView);
        this.cameraHelper.setCaptureListener(this);
        this.cameraHelper.setFaceDetectListener(this);
        // Rounds the corners of the album-button thumbnail with a radius of 10.
        final RequestOptions optionsWith = RequestOptions.bitmapTransform(new RoundedCorners(10));
        // Each MediaModel handed to the callback has its path loaded by Glide into the album
        // button as a thumbnail.
        MediaLoader.loadMedia(this, null, 0, 0, null, new Function1<MediaModel, Unit>() {
            public final void loadThumbnail(MediaModel mediaModel) {
                Glide.with(PhotographActivity.this).load(mediaModel.getPath()).apply(optionsWith).into((QMUIAlphaImageButton) PhotographActivity.this.findCachedView(ViewId.btn_album));
            }

            @Override
            public Unit invoke(MediaModel mediaModel) {
                loadThumbnail(mediaModel);
                return Unit.INSTANCE;
            }
        }, 30, null);
        showBannerAd((FrameLayout) findCachedView(ViewId.ad_frame));
        if (isAppearance) {
            ((ConstraintLayout) findCachedView(ViewId.cl_face_beautify)).setVisibility(View.GONE);
            ((ImageView) findCachedView(ViewId.btn_flash)).setVisibility(View.GONE);
            return;
        }
        ((ConstraintLayout) findCachedView(ViewId.cl_face_beautify)).setVisibility(View.VISIBLE);
        ((ImageView) findCachedView(ViewId.btn_flash)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // init() may finish before the camera helper is created
        if (cameraHelper == null) {
            return;
        }
        cameraHelper.closeCamera();
        cameraHelper.release();
    }

    // A face count of 0 blocks taking a picture in photographBtnClick
    @Override
    public void onFaceDetected(boolean enabled, int count) {
        // With detection enabled the real count is kept, so 0 faces blocks capture. With detection
        // disabled, 1 is stored so the shutter always works.
        faceCount = enabled ? count : 1;
    }

    @Override
    public void onPictureTaken(final String path) {
        startFaceProcessing(path);
    }

    private void startFaceProcessing(String path) {
        // Processing needs the network, so without it the user only gets a toast and the preview
        // is left running.
        if (!IdPhotoRepository.isNetworkAvailable(this)) {
            Toast toast = Toast.makeText(this, "网络不可用，请连接网络~", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        showLoading("处理中，请稍等...");
        // The preview is paused during processing and resumed only in onFail, because onSuccess
        // finishes the activity.
        cameraHelper.pausePreview();
        ImageProcessor.processImage(this, new ImageProcessListener() {
            @Override
            public void onFail(String msg) {
                // The shared default failure handling runs before this screen hides its loading
                // dialog and shows the message over the top bar.
                ImageProcessListenerDefaults.onFail(this, msg);

                PhotographActivity.this.hideLoading();
                PhotographActivity.this.showErrorTip(PhotographActivity.this.findCachedView(ViewId.topbar), msg);
                cameraHelper.resumePreview();
            }

            @Override
            public void onSuccess(String url) {
                PhotographActivity.this.hideLoading();
                // The success string is turned into a bitmap and saved under the app image path.
                // That saved file path, together with the model, is what EditActivity receives.
                String savedPath = BitmapUtils.saveBitmap(PhotographActivity.this.mContext, BitmapUtils.stringToBitmap(url), App.getInstance().getImagePath());
                AnkoInternals.internalStartActivity(PhotographActivity.this, EditActivity.class, new Pair[]{TuplesKt.to("IdPhotoModel", idPhotoModel), TuplesKt.to("path", savedPath)});
                PhotographActivity.this.finish();
            }
        }, path);
    }


    /**
     * Called on the main thread for any posted PhotoEntity; it only works because init registered
     * this activity with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void hasSave(PhotoEntity photoEntity) {
        finish();
    }

    /**
     * Chooses the action by comparing the clicked view with the cached album, shutter and toggle
     * views. Any other view is ignored.
     */
    public final void photographBtnClick(View view) {
        if (view == findCachedView(ViewId.btn_album)) {
            pickerMedia.launch(new MediaPickerParameter());
        } else if (view == findCachedView(ViewId.btn_take_picture)) {
            if (faceCount == 0) {
                showNormalTip(findCachedView(ViewId.topbar), "未检测到人脸，请保持正脸看向镜头");
            } else {
                cameraHelper.takePicture();
            }
        } else if (view == findCachedView(ViewId.btn_toggle)) {
            cameraHelper.switchCamera();
        }
    }
}
