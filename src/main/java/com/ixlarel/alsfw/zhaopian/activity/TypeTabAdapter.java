/*
 * Adapter for the tab row of model types, showing each type's name with an icon that marks the
 * selected tab.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.adapter.SelectableAdapter;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModelType;

import java.util.List;

public final class TypeTabAdapter extends SelectableAdapter<IdPhotoModelType, BaseViewHolder> {
    TypeTabAdapter(List<IdPhotoModelType> list) {
        super(R.layout.item_type_tab, list);
    }

    @Override
    protected void convert(BaseViewHolder holder,
                           IdPhotoModelType item) {
        holder.setText(R.id.tv_item, item.getTypeName());
        // The selected icon goes only to the item whose position equals selectedPosition; all
        // other tabs get the normal icon.
        holder.setImageResource(R.id.tab_img, selectedPosition == getItemPosition(item) ? R.mipmap.icon_type_sel : R.mipmap.icon_bg_nor);
    }
}
