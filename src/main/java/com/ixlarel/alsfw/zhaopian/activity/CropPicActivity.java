/*
 * Shows the picture named by the "path" extra, with a row of ID-photo model types and a row of the
 * models of the chosen type. Picking a model starts a UCrop session framed to that model's aspect
 * ratio. A successful crop opens CropResultActivity, and its RESULT_OK closes this screen too.
 * Model lists are fetched off the UI thread, by loadPerTypeData for a type or by SearchTask for a
 * query. Both post back to the UI thread to replace the list in perTypeDataAdapter, which
 * SearchTask reaches through the static accessors.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.adapter.SelectableAdapter;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModelType;
import com.ixlarel.alsfw.zhaopian.util.FileUtils;
import com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.concurrent.ThreadsKt;

import org.litepal.LitePal;

public final class CropPicActivity extends BaseActivity {
    /**
     * Tabs of model types; a tab click that changes the selection reloads the model row for that
     * type.
     */
    private SelectableAdapter<IdPhotoModelType, BaseViewHolder> typeAdapter;
    /**
     * Models shown for the current type or search; its selected position is read again in
     * onActivityResult to pick the model handed to the result screen.
     */
    private SelectableAdapter<IdPhotoModel, BaseViewHolder> perTypeDataAdapter;
    /**
     * Path of the source picture; init turns a missing extra into "" before storing it.
     */
    private String mPicture;
    /**
     * Opens CropResultActivity; a RESULT_OK from it closes this screen as well.
     */
    private ActivityResultLauncher<Intent> mLauncher;
    // views already looked up, keyed by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Static accessor so SearchTask can replace and select the model list.
     */
    public static final SelectableAdapter<IdPhotoModel, BaseViewHolder> getPerTypeDataAdapter(CropPicActivity activity) {
        return activity.perTypeDataAdapter;
    }

    public static final void dismissLoading(CropPicActivity activity) {
        activity.hideLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_pic;
    }

    /**
     * Returns a view from the cache or looks it up and caches it; a null lookup is not cached, so
     * a missing id is searched again on every call.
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
        ((QMUITopBarLayout) findCachedView(ViewId.topBar)).setTitle("证件照裁剪");
        ((QMUITopBarLayout) findCachedView(ViewId.topBar)).addLeftImageButton(R.mipmap.icon_back_new, R.id.top_bar_left_image).setOnClickListener(view -> {
            finish();
        });
        // When the result screen saves and returns RESULT_OK, this screen closes too, so the user
        // lands past both.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() ==
                    Activity.RESULT_OK) {
                finish();
            }
        });
        // A missing or empty path, or a file that is no picture, leaves nothing to crop, so the
        // screen closes at once.
        String stringExtra = getIntent().getStringExtra("path");
        if (stringExtra == null) {
            stringExtra = "";
        }
        mPicture = stringExtra;
        if (stringExtra.length() == 0) {
            finish();
            return;
        }
        // Decoding the whole file both tests that it is a picture and gives the pixel size shown
        // next, e.g. "1200*1600".
        Bitmap bitmap = BitmapFactory.decodeFile(mPicture);
        if (bitmap == null) {
            finish();
            return;
        }
        ((TextView) findCachedView(ViewId.tvPicSize)).setText("图片原始数据：" + bitmap.getWidth() + "*" + bitmap.getHeight());

        // load the picture at its original size
        Glide.with(mContext).load(mPicture).override(Integer.MIN_VALUE,
                Integer.MIN_VALUE).into((ImageView) findCachedView(ViewId.ivPicture));

        showBanner((FrameLayout) findCachedView(ViewId.bannerContainer));

        ((RecyclerView) findCachedView(ViewId.typeRecyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The type list must hold at least one entry, since the first type's models are loaded
        // below with get(0).
        List<IdPhotoModelType> typeList = IdPhotoRepository.getModelTypes();
        typeAdapter = new TypeTabAdapter(typeList);
        ((RecyclerView) findCachedView(ViewId.typeRecyclerView)).setAdapter(typeAdapter);
        // Models reload only when selectPosition reports true for the clicked tab.
        typeAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (typeAdapter.selectPosition(position)) {
                loadPerTypeData(typeAdapter.getItem(position).getTypeId());
            }
        });

        // The query result reaches perTypeDataAdapter, which is created a few lines below, through
        // a UI-thread callback.
        loadPerTypeData(IdPhotoRepository.getModelTypes().get(0).getTypeId());

        ((RecyclerView) findCachedView(ViewId.modelRecyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        perTypeDataAdapter = new PerTypeAdapter();
        // A click both marks the model selected and starts cropping with it, so the selection read
        // in onActivityResult names the cropped model.
        perTypeDataAdapter.setOnItemClickListener((adapter, view, position) -> {
            perTypeDataAdapter.selectPosition(position);
            startCrop(mPicture, perTypeDataAdapter.getItem(position));
        });
        ((RecyclerView) findCachedView(ViewId.modelRecyclerView)).setAdapter(perTypeDataAdapter);

        ((EditText) findCachedView(ViewId.etSearch)).setOnEditorActionListener((v, actionId, event) -> {
            // Empty text returns false and leaves the action unhandled; otherwise the keyboard
            // closes and the search runs, and true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String content = ((EditText) findCachedView(ViewId.etSearch)).getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                QMUIKeyboardHelper.hideKeyboard(findCachedView(ViewId.etSearch));
                searchModels(content);
                return true;
            }
            return false;
        });
    }

    /**
     * Queries LitePal rows whose type column equals typeId on a new thread, then sets the list on
     * the UI thread. The first row is selected and the row is scrolled back to the start only if
     * it is non-empty. Quick tab switches start separate threads, and whichever finishes last sets
     * the list.
     */
    private final void loadPerTypeData(int typeId) {
        new Thread(() -> {
            List<IdPhotoModel> models = LitePal.where("type=?", String.valueOf(typeId)).find(IdPhotoModel.class);
            runOnUiThread(() -> {
                perTypeDataAdapter.setList(models);
                if (models.size() > 0) {
                    perTypeDataAdapter.selectPosition(0);
                    ((RecyclerView) findCachedView(ViewId.modelRecyclerView)).scrollToPosition(0);
                }
            });
        }).start();
    }

    /**
     * Crops into a new file in the app cache directory, framed to the model's electronic width and
     * height. For example, 25 and 35 give a 25:35 frame. The three gesture values apply to UCrop's
     * scale, rotate and aspect-ratio tabs. The result returns to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private final void startCrop(String mPicture, IdPhotoModel model) {
        Uri sourceUri = Uri.fromFile(new File(mPicture));
        Uri destinationUri = Uri.fromFile(new File(App.getInstance().getCachePath(),
                FileUtils.generateFileName()));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.withAspectRatio(model.getElectronicWidth(), model.getElectronicHeight());
        int ucrop_color_main_background = Color.parseColor("#FBF3EC");
        int ucrop_color_main_widget = Color.parseColor("#ffffff");
        options.setToolbarColor(ucrop_color_main_background);
        options.setStatusBarColor(ucrop_color_main_background);
        options.setActiveControlsWidgetColor(ucrop_color_main_widget);
        options.setToolbarWidgetColor(Color.BLACK);

        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(mActivity);
    }

    /**
     * Only a successful crop continues. The cropped file's path, or null if UCrop gave no output
     * URI, goes to CropResultActivity with the currently selected model. CropResultActivity closes
     * at once on a null path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri output = UCrop.getOutput(data);
                String path = output == null ? null : output.getPath();
                Intent intent = new Intent(this, CropResultActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("model", perTypeDataAdapter.getItem(perTypeDataAdapter.getSelectedPosition()));
                mLauncher.launch(intent);
            }
        }
    }

    /**
     * The loading indicator stays up until SearchTask hides it on the UI thread. Kotlin's thread
     * helper starts a non-daemon thread at once, and a priority of -1 keeps the default.
     */
    private final void searchModels(String query) {
        showLoading("");
        ThreadsKt.thread(true, false, null, null, -1, new SearchTask(query, this));
    }
}
