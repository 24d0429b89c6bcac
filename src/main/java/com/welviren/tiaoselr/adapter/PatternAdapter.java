package com.welviren.tiaoselr.adapter;

import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;

import g.j.a.k.b.c.b;

import java.util.Arrays;

/**
 * Uses the same shared array as FilterStyleAdapter; the starting selection is the field's default
 * of 0.
 */
public class PatternAdapter extends SelectableAdapter<b, BaseViewHolder> {

    public PatternAdapter() {
        super(R.layout.item_synthesis_pattern, Arrays.asList(g.j.a.j.b.a.a));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, b item) {
        holder.setImageResource(R.id.qiv2_item, g.j.a.j.b.b.c(item));

        TextView textView = (TextView) holder.getView(R.id.tv_item);
        textView.setText(g.j.a.j.b.b.b(item));

        // The color is set in both branches so recycled rows do not keep the highlight.
        if (getItemPosition(item) == selectedPosition) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            textView.setTextColor(Color.WHITE);
        }
    }
}
