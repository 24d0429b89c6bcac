/*
 * Shows each drawable resource id in the list as an image in an item_id_photo_clothes row, setting
 * it on that row's iv_item view.
 */
package com.welviren.tiaoselr.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;

import java.util.List;

public class ClothesAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ClothesAdapter(List<Integer> data) {
        super(R.layout.item_id_photo_clothes, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
    }
}
