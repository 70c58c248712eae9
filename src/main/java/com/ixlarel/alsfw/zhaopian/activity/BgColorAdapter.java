/*
 * Binds a list of color ints to swatch rows for a single-selection list. Each swatch is painted in
 * its own color, and only the selected row shows the check mark.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.adapter.SelectableAdapter;

import java.util.List;

public final class BgColorAdapter extends SelectableAdapter {

    BgColorAdapter(List<Integer> data) {
        super(R.layout.item_bg_color, data);
    }

    protected void bindColorItem(BaseViewHolder holder, int item) {
        // The check mark shows when this color's index in the data equals selectedPosition.
        holder.setVisible(R.id.v_checked, this.getItemPosition(Integer.valueOf(item)) == this.selectedPosition);
        holder.setBackgroundColor(R.id.v_color, item);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        this.bindColorItem(holder, ((Number) item).intValue());
    }
}
