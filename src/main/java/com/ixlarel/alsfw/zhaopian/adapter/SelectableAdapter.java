package com.ixlarel.alsfw.zhaopian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A BaseQuickAdapter that keeps one selected position (-1 = none).
 */
public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition = -1;

    public SelectableAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    public SelectableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Selects the position (-1 clears the selection) and redraws the old and new rows. Returns
     * false when it was already the selected one.
     */
    public boolean select(int position) {
        if (position == selectedPosition) {
            return false;
        }
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
        return true;
    }

    public boolean selectPosition(int position) {
        return select(position);
    }

    public boolean isSelected(int position) {
        return select(position);
    }
}
