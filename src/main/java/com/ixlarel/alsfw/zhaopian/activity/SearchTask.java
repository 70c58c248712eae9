/*
 * Background job run by CropPicActivity.searchModels. It queries IdPhotoRepository for the text,
 * then on the UI thread hides the loading indicator and puts the matches into the model row. When
 * nothing matches it shows a toast and empties the row.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.widget.Toast;

import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SearchTask extends Lambda<Unit> implements Function0<Unit> {
    final String query;
    final CropPicActivity activity;

    SearchTask(String query, CropPicActivity activity) {
        super(0);
        this.query = query;
        this.activity = activity;
    }

    /**
     * Runs on the worker thread; only the UI-thread block touches the activity's views and
     * adapter.
     */
    public final void loadSearchResults() {
        List<IdPhotoModel> models = IdPhotoRepository.searchModels(query);
        activity.runOnUiThread(() -> {
            CropPicActivity.dismissLoading(activity);
            if (models == null || models.isEmpty()) {
                Toast toast = Toast
                        .makeText(activity, "没有搜索到相关结果~", Toast.LENGTH_SHORT);
                toast.show();
                CropPicActivity.getPerTypeDataAdapter(activity).setList(new ArrayList<>());
            } else {
                // The first position is marked selected before the new list is set, so the first
                // match shows as selected.
                CropPicActivity.getPerTypeDataAdapter(activity).selectPosition(0);
                CropPicActivity.getPerTypeDataAdapter(activity).setList(models);
            }
        });
    }

    @Override
    public Unit invoke() {
        loadSearchResults();
        return Unit.INSTANCE;
    }
}
