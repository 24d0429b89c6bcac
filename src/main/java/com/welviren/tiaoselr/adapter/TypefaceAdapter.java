/*
 * Shows typeface samples: each row's text is drawn in its Typeface inside a 1 dp rounded frame,
 * and the selected row gets a 1 dp border in the primary colour.
 */
package com.welviren.tiaoselr.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.welviren.tiaoselr.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class TypefaceAdapter extends SelectableAdapter<Typeface, BaseViewHolder> {

    public TypefaceAdapter() {
        super(R.layout.item_picture_typeface);
        // Starts with no data and index 0 selected, so the first typeface in the list is
        // highlighted.
        selectedPosition = 0;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Typeface item) {
        ((TextView) holder.getView(R.id.tv_item)).setTypeface(item);
        QMUIFrameLayout frameLayout = holder.getView(R.id.qfl_item);
        frameLayout.setRadius(QMUIDisplayHelper.dp2px(getContext(), 1));
        if (getItemPosition(item) == selectedPosition) {
            frameLayout.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            frameLayout.setBorderWidth(QMUIDisplayHelper.dp2px(getContext(), 1));
        } else {
            // A zero width hides the border, so the border colour is set only on selected rows.
            frameLayout.setBorderWidth(0);
        }
    }
}
