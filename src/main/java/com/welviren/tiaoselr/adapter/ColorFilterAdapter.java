/*
 * Lists colours as tinted copies of one icon: each row's iv_item is tinted with its colour, and
 * the qiv2_item marker shows only on the selected row.
 */
package com.welviren.tiaoselr.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;

public class ColorFilterAdapter extends SelectableAdapter<Integer, BaseViewHolder> {

    public ColorFilterAdapter() {
        super(R.layout.item_picture_color);
        // The second item starts selected; with fewer than two items, no row shows the marker.
        selectedPosition = 1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        ImageView imageView = holder.getView(R.id.iv_item);
        imageView.setColorFilter(item);
        holder.setVisible(R.id.qiv2_item, getItemPosition(item) == selectedPosition);
    }
}
