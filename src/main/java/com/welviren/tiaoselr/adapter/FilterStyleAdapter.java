/*
 * Shows every filter type from FilterList.FILTERS as a thumbnail card with its name on a label
 * colour. The selected filter gets an overlay view in that label colour plus an extra image. The
 * thumbnail, name and colour each come from FilterTypeHelper for the row's FilterType, and the
 * selected index lives in SelectableAdapter.
 */
package com.welviren.tiaoselr.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.welviren.tiaoselr.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zero.magicshow.filter.FilterList;
import com.zero.magicshow.filter.FilterType;
import com.zero.magicshow.filter.FilterTypeHelper;

import java.util.Arrays;

public class FilterStyleAdapter extends SelectableAdapter<FilterType, BaseViewHolder> {

    public FilterStyleAdapter() {
        super(R.layout.item_picture_filter, Arrays.asList(FilterList.FILTERS));
        // The first filter starts selected.
        selectedPosition = 0;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, FilterType item) {
        QMUIFrameLayout frameLayout = holder.getView(R.id.qfl_item);
        frameLayout.setRadius(QMUIDisplayHelper.dp2px(getContext(), 2));

        holder.setImageResource(R.id.iv_item1, FilterTypeHelper.thumbnail(item));

        // The colour resource is resolved once and used for both the label background and the
        // selection overlay, so the two always match.
        int color = ContextCompat.getColor(getContext(), FilterTypeHelper.labelColor(item));
        TextView textView = holder.getView(R.id.tv_item);
        textView.setText(FilterTypeHelper.name(item));
        textView.setBackgroundColor(color);

        View view = holder.getView(R.id.v_item);
        view.setBackgroundColor(color);
        ImageView imageView = holder.getView(R.id.iv_item2);
        // Unselected rows use GONE rather than INVISIBLE, so the overlay and extra image take no
        // space in the card layout.
        if (getItemPosition(item) == selectedPosition) {
            view.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }
}
