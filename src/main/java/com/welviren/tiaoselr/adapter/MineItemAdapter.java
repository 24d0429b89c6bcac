/*
 * Shows each drawable resource id in the list as an image on the iv_item view of a login_item_mine
 * row, one row per id.
 */
package com.welviren.tiaoselr.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;

import java.util.List;

public class MineItemAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineItemAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
    }
}
