package com.ixlarel.alsfw.zhaopian.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;

import java.util.List;

/**
 * Dress stickers by mipmap id. The selected row shows the check mark.
 */
public class DressAdapter extends SelectableAdapter<Integer, BaseViewHolder> {
    public DressAdapter(List<Integer> data) {
        super(R.layout.item_dress, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_dress, item);
        holder.setVisible(R.id.v_checked, holder.getLayoutPosition() == selectedPosition);
    }
}
