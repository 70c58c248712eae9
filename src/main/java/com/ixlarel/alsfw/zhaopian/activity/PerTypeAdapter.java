/*
 * Adapter for the row of ID-photo models, showing each model's title on a background that marks
 * the selected one.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.adapter.SelectableAdapter;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;

public final class PerTypeAdapter extends SelectableAdapter<IdPhotoModel, BaseViewHolder> {
    PerTypeAdapter() {
        super(R.layout.item_per_idmodel);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        holder.setText(R.id.item_tv, item.getTitle());
        // Uses the checked background only when the item's position equals selectedPosition, so
        // every other row shows the default.
        holder.setBackgroundResource(R.id.item_tv, selectedPosition == getItemPosition(item) ?
                R.mipmap.bg_type_checked : R.mipmap.bg_type_default);
    }
}
