/*
 * Runs a spec search through IdPhotoRepository on a background thread and shows the results in a
 * list. A search starts when the keyboard's search action fires with non-empty text, or at once
 * when the intent's non-empty "words" extra is placed in the box. Tapping a row asks for camera
 * and storage permission, then opens PhotographActivity with that row's model under the key
 * "IdPhotoModel".
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.Manifest;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.adapter.PhotoAdapter;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;
import com.ixlarel.alsfw.zhaopian.util.IdPhotoRepository;
import com.ixlarel.alsfw.zhaopian.util.PermissionHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Searches the stored specs by title. Opened with the "words" extra, it searches them at once; a
 * tapped spec opens the camera with it.
 */
public final class SearchResultActivity extends BaseActivity {
    private PhotoAdapter dataAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("搜索规格");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        // The adapter starts with an empty list; each search replaces its contents through
        // setList.
        dataAdapter = new PhotoAdapter(new ArrayList<>());
        // The row is read with getItem(position) inside the permission callback, so the model is
        // looked up only after both permissions pass.
        dataAdapter.setOnItemClickListener((adapter, view, position) ->
                PermissionHelper.requestPermissions(this, () -> AnkoInternals.internalStartActivity(this, PhotographActivity.class,
                                new Pair[]{TuplesKt.to("IdPhotoModel", dataAdapter.getItem(position))}),
                        Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dataAdapter);

        EditText etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for any other action, or for an empty box, leaves the event to the
            // default editor handling, so pressing search with nothing typed does nothing here.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(etSearch.getText())) {
                return false;
            }
            QMUIKeyboardHelper.hideKeyboard(etSearch);
            search(etSearch.getText().toString());
            return true;
        });
        String words = getIntent().getStringExtra("words");
        if (!TextUtils.isEmpty(words)) {
            etSearch.setText(words);
            search(words);
        }
    }

    private void search(String query) {
        showLoading("");
        // The query runs off the main thread. The loading dialog is hidden and the list replaced
        // on the UI thread; an empty result clears the list and shows a toast.
        new Thread(() -> {
            List<IdPhotoModel> models = IdPhotoRepository.searchModels(query);
            runOnUiThread(() -> {
                hideLoading();
                dataAdapter.setList(models);
                if (models.isEmpty()) {
                    Toast.makeText(this, "没有搜索到相关结果~", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }
}
