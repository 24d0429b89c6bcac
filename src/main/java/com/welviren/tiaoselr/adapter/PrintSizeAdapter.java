/*
 * Lists ID-photo presets one per row, showing each preset's title and its printed size in
 * millimetres.
 */
package com.welviren.tiaoselr.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.entity.IdPhotoModel;

import java.util.List;

public class PrintSizeAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {

    public PrintSizeAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_id_photo_search, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, IdPhotoModel item) {
        holder.setText(R.id.tv_item1, item.getTitle());
        // The label is width, "mmx", height and "mm"; for example, 25 and 35 give 25mmx35mm.
        holder.setText(R.id.tv_item2, item.getPrintingWidth() + "mmx" + item.getPrintingHeight() + "mm");
    }
}
