/*
 * Binds each spec row's title and builds one size line from the model's four int dimensions.
 */
package com.ixlarel.alsfw.zhaopian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.entity.IdPhotoModel;

import java.util.List;

/**
 * Rows of ID-photo specs: title, then print and pixel size, e.g. "25×35mm | 295×413px".
 */
public class PhotoAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {
    public PhotoAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_photo, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        holder.setText(R.id.tv_title, item.getTitle());
        // The ints are concatenated as they are, so a size that was never set shows as 0, for
        // example "0×0mm".
        holder.setText(R.id.tv_size, item.getPrintingWidth() + "×" + item.getPrintingHeight() + "mm | "
                + item.getElectronicWidth() + "×" + item.getElectronicHeight() + "px");
    }
}
