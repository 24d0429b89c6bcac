/*
 * Lists every filter type from FilterList.FILTERS with its thumbnail and name, colouring the
 * selected entry's name in the primary colour and every other name white.
 */
package com.welviren.tiaoselr.adapter;

import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;

import com.zero.magicshow.filter.FilterList;
import com.zero.magicshow.filter.FilterType;
import com.zero.magicshow.filter.FilterTypeHelper;

import java.util.Arrays;

public class PatternAdapter extends SelectableAdapter<FilterType, BaseViewHolder> {

    public PatternAdapter() {
        // selectedPosition keeps the int default 0, so the first filter starts highlighted.
        super(R.layout.item_synthesis_pattern, Arrays.asList(FilterList.FILTERS));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, FilterType item) {
        holder.setImageResource(R.id.qiv2_item, FilterTypeHelper.thumbnail(item));

        TextView textView = holder.getView(R.id.tv_item);
        textView.setText(FilterTypeHelper.name(item));

        if (getItemPosition(item) == selectedPosition) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            textView.setTextColor(Color.WHITE);
        }
    }
}
