/*
 * Shows the ID photo entries of one stored type in a vertical list, and opens the photo capture
 * screen for a tapped entry once camera and storage permissions are requested. The type comes from
 * the "paramsType" argument that newInstance puts in the fragment's bundle. loadData reads that
 * argument, queries LitePal on a background thread, and hands the rows to the adapter on the UI
 * thread. Views are read through an id-keyed cache that is cleared in onDestroyView.
 */
package com.ixlarel.alsfw.zhaopian.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.activity.PhotographActivity;
import com.ixlarel.alsfw.zhaopian.adapter.PhotoAdapter;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.base.BaseFragment;
import com.ixlarel.alsfw.zhaopian.util.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

public final class PhotoListFragment extends BaseFragment {

    public static final Companion Companion = new Companion();
    /**
     * Created empty in initViews and filled later by loadData, so the list starts blank until the
     * query finishes.
     */
    private PhotoAdapter dataAdapter;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Public for the framework, which re-creates the fragment with its saved arguments. Instances
     * come from Companion.newInstance, which always sets "paramsType".
     */
    public PhotoListFragment() {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews() {
        dataAdapter = new PhotoAdapter(new ArrayList<>());
        // The item is read with getItem(position) inside the permission callback, so the model
        // sent is whatever sits at that position when the callback runs.
        dataAdapter.setOnItemClickListener((adapter, view, position) -> {
            PermissionHelper.requestInFragment(this, () -> {
                FragmentActivity activity = requireActivity();
                AnkoInternals.internalStartActivity(activity, PhotographActivity.class,
                        new Pair[]{TuplesKt.to("IdPhotoModel", dataAdapter.getItem(position))});
            }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        });
        ((RecyclerView) getCachedView(ViewId.recyclerView)).
                setLayoutManager(new LinearLayoutManager(getContext()));
        ((RecyclerView) getCachedView(ViewId.recyclerView)).setAdapter(dataAdapter);
        // Called last, after the adapter is attached, so the setList call that comes later updates
        // a list that is already shown.
        loadData();
    }

    private void loadData() {
        Bundle arguments = getArguments();
        // With no arguments, type is null and the query matches the text "null". With arguments
        // but no key, it falls back to 0. For example, newInstance(2) queries type "2".
        Integer type = arguments != null ? Integer.valueOf(arguments.getInt("paramsType", 0)) : null;

        // The query runs off the main thread, and the adapter is updated back on the UI thread. The
        // activity is taken before the query, as the fragment may be detached when it ends.
        FragmentActivity activity = requireActivity();
        new Thread(() -> {
            // The type is passed as a bound "?" parameter, converted to text with String.valueOf.
            List<IdPhotoModel> photos = LitePal.where("type=?", String.valueOf(type)).
                    find(IdPhotoModel.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces the adapter's whole list with the query result, even if it is
                    // empty.
                    dataAdapter.setList(photos);
                }
            });
        }).start();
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
        // Only found views are cached. Without a root view, or when the id is absent, the lookup
        // returns null and is retried on the next call.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps a recreated view from being served views of the old hierarchy.
        clearViewCache();
    }

    /**
     * A static shortcut to Companion.newInstance, so Java callers need not go through the
     * Companion field.
     */
    public static PhotoListFragment newInstance(int type) {
        return Companion.newInstance(type);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Storing the type in the arguments bundle, not in a field, lets the framework restore it
         * when it re-creates the fragment through the public no-argument constructor.
         */
        public PhotoListFragment newInstance(int type) {
            PhotoListFragment fragment = new PhotoListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("paramsType", type);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

}
