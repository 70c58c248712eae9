/*
 * Shows a fixed about screen: init sets the top bar title, adds a back button that calls
 * onBackPressed, and writes a fixed version label into the version text view. Views are fetched
 * through findCachedView, which remembers findViewById results by id.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AboutUsActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final void onBackButtonClick(AboutUsActivity activity, View it) {
        activity.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    /**
     * Checks viewCache before calling findViewById. Only non-null results are stored, so an id
     * that is missing from the layout is looked up again on every call.
     */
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
    @SuppressLint({"SetTextI18n"})
    protected void init() {
        ((QMUITopBarLayout)this.findCachedView(ViewId.top_bar)).setTitle("关于我们");
        ((QMUITopBarLayout)this.findCachedView(ViewId.top_bar)).addLeftBackImageButton().setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View v) {
                AboutUsActivity.this.onBackButtonClick(AboutUsActivity.this, v);
            }
        });
        ((TextView)this.findCachedView(ViewId.tv_version)).setText("V1.5");
    }
}
