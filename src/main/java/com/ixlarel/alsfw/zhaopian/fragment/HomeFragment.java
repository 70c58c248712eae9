/*
 * Connects the home screen's buttons to three flows: opening the search and more screens, taking
 * an ID photo at a preset size, and picking an image to edit. The size buttons build an
 * IdPhotoModel, request camera and storage permissions, and then open PhotographActivity with that
 * model. The edit buttons store a request code in pickerRequestCode before running a check.
 * onActionReady then launches the media picker with that code, and the picker's result callback
 * sends the first picked path to the matching editing screen. Views are read through an id-keyed
 * cache that is cleared when the view is destroyed.
 */
package com.ixlarel.alsfw.zhaopian.fragment;

import android.Manifest;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.activity.ChangePicBgActivity;
import com.ixlarel.alsfw.zhaopian.activity.ChangeSizeActivity;
import com.ixlarel.alsfw.zhaopian.activity.CropPicActivity;
import com.ixlarel.alsfw.zhaopian.activity.MoreActivity;
import com.ixlarel.alsfw.zhaopian.activity.PhotographActivity;
import com.ixlarel.alsfw.zhaopian.activity.SearchResultActivity;
import com.ixlarel.alsfw.zhaopian.base.BaseFragment;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.PermissionHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

public final class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Registered in initViews and used only in onActionReady, so initViews must run before any
     * launch.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * -1 means no edit flow has been chosen yet, and onActionReady does nothing until onClick sets
     * it to 1, 2 or 3.
     */
    private int pickerRequestCode = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The search button gets its own lambda instead of going through onClick, and it opens
        // SearchResultActivity with no extras.
        getCachedView(ViewId.btnSearch).setOnClickListener(v -> {
            FragmentActivity activity = requireActivity();
            AnkoInternals.internalStartActivity(activity, SearchResultActivity.class, new Pair[0]);
        });
        getCachedView(ViewId.btnOneInch).setOnClickListener(this);
        getCachedView(ViewId.btnTwoInch).setOnClickListener(this);
        getCachedView(ViewId.btnResume).setOnClickListener(this);

        getCachedView(ViewId.btnChangeBg).setOnClickListener(this);
        getCachedView(ViewId.btnCrop).setOnClickListener(this);
        getCachedView(ViewId.btnChangeSize).setOnClickListener(this);

        getCachedView(ViewId.layoutMore).setOnClickListener(this);

        // Request codes are set in onClick: 1 background, 2 crop, 3 size
        pickerMedia = registerForActivityResult(new MediaPickerContract(), result -> {
            // Results that are not a real pick are dropped, and a code outside 1 to 3 matches no
            // case. Each case passes result.getFirstPath() under the key "path".
            if (result.isPicker()) {
                switch (result.getRequestCode()) {
                    case 1:
                        AnkoInternals.internalStartActivity(requireActivity(), ChangePicBgActivity.class,
                                new Pair[]{TuplesKt.to("path", result.getFirstPath())});
                        break;
                    case 2:
                        AnkoInternals.internalStartActivity(requireActivity(), CropPicActivity.class,
                                new Pair[]{TuplesKt.to("path", result.getFirstPath())});
                        break;
                    case 3:
                        AnkoInternals.internalStartActivity(requireActivity(), ChangeSizeActivity.class,
                                new Pair[]{TuplesKt.to("path", result.getFirstPath())});
                        break;
                }
            }
        });
    }

    @Override
    protected void onActionReady() {
        super.onActionReady();
        // Without this guard a ready action would launch the picker with -1, a code the result
        // callback ignores.
        if (pickerRequestCode == -1) return;
        // Posting to btnSearch queues the launch on the UI thread to run after this call returns,
        // not during it.
        getCachedView(ViewId.btnSearch).post(() -> {
            pickerMedia.launch(new MediaPickerParameter().requestCode(pickerRequestCode));
        });

    }

    /**
     * 打开拍照预览
     */
    private void openPhotograph(IdPhotoModel photoModel) {
        FragmentActivity activity = requireActivity();
        AnkoInternals.internalStartActivity(activity, PhotographActivity.class,
                new Pair[]{TuplesKt.to("IdPhotoModel", photoModel)});
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the cached instances. If the view root is gone,
        // getCachedView returns null and no branch matches.
        if (view == getCachedView(ViewId.btnOneInch)) {
            startPhotoWithSize(1);
        } else if (view == getCachedView(ViewId.btnTwoInch)) {
            startPhotoWithSize(2);
        } else if (view == getCachedView(ViewId.btnResume)) {
            startPhotoWithSize(3);
        } else if (view == getCachedView(ViewId.btnChangeBg)) {
            // The code is stored before the check, so it is already set when onActionReady reads
            // it.
            pickerRequestCode = 1;
            checkBeforeBackgroundChange();
        } else if (view == getCachedView(ViewId.btnCrop)) {
            pickerRequestCode = 2;
            checkBeforeEdit();
        } else if (view == getCachedView(ViewId.btnChangeSize)) {
            pickerRequestCode = 3;
            checkBeforeEdit();
        } else if (view == getCachedView(ViewId.layoutMore)) {
            FragmentActivity activity = requireActivity();
            AnkoInternals.internalStartActivity(activity, MoreActivity.class, new Pair[0]);
        }
    }

    private void requestCameraPermission(IdPhotoModel photoModel) {
        // Both permissions are requested in one call, and openPhotograph is passed as the callback
        // with the model captured.
        PermissionHelper.requestInActivity(getActivity(), () -> openPhotograph(photoModel),
                Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private void startPhotoWithSize(int type) {
        IdPhotoModel photo = new IdPhotoModel();
        // Types 1 and 3 share the 25 by 35 print size and the 295 by 413 electronic size, and type
        // 3 only swaps the title. Any other type, such as 2, gets 35 by 49 and 413 by 578.
        if (type == 1 || type == 3) {
            photo.setTitle("一寸");
            photo.setPrintingHeight(35);
            photo.setPrintingWidth(25);
            photo.setElectronicWidth(295);
            photo.setElectronicHeight(413);
            if (type == 3) {
                photo.setTitle("简历");
            }
        } else {
            photo.setTitle("二寸");
            photo.setPrintingHeight(49);
            photo.setPrintingWidth(35);
            photo.setElectronicWidth(413);
            photo.setElectronicHeight(578);
        }
        requestCameraPermission(photo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This drops references to the destroyed view hierarchy, so that after recreation
        // getCachedView finds the new views and does not return stale ones.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Looks up a view of this fragment's layout and caches it by id.
     */
    public View getCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        // Only found views are cached. A miss, or a call made while there is no root view, is
        // retried on every call and returns null.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }
}
