/*
 * Shows colour swatches, painting each row's background with its integer colour and giving the
 * selected row a 2 dp border; the selected index comes from SelectableAdapter.
 */
package com.welviren.tiaoselr.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.welviren.tiaoselr.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class ColorBackgroundAdapter extends SelectableAdapter<Integer, BaseViewHolder> {

    public ColorBackgroundAdapter(List<Integer> data) {
        super(R.layout.item_id_photo_bg, data);
        // The first colour starts selected, so the first swatch has the border on its first bind.
        selectedPosition = 0;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Integer item) {
        QMUIRadiusImageView2 imageView = holder.getView(R.id.qiv2_item);
        imageView.setBackgroundColor(item);
        // The position is looked up from the item value rather than taken from the holder.
        if (getItemPosition(item) == selectedPosition) {
            imageView.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 2));
        } else {
            imageView.setBorderWidth(0);
        }
    }
}
