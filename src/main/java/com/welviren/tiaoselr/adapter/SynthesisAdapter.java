/*
 * Lists the colour patterns from SynthesisPatterns as previews. Each row shows one shared sample
 * bitmap recoloured by its pattern's colour matrix. The pattern name is shown in the primary
 * colour when selected and in white otherwise.
 */
package com.welviren.tiaoselr.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.entity.SynthesisModel;
import com.welviren.tiaoselr.util.SynthesisPatterns;

public class SynthesisAdapter extends SelectableAdapter<SynthesisModel, BaseViewHolder> {

    /**
     * One decoded sample image shared by every row. It is decoded on the first bind, and decoded
     * again if it has been recycled.
     */
    private Bitmap patternBitmap;

    public SynthesisAdapter() {
        // selectedPosition keeps its default 0, so the first pattern starts highlighted.
        super(R.layout.item_synthesis_pattern, SynthesisPatterns.getPatterns());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SynthesisModel item) {
        QMUIRadiusImageView2 imageView = holder.getView(R.id.qiv2_item);
        if (patternBitmap == null || patternBitmap.isRecycled()) {
            patternBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_synthesis_pattern_img);
        }
        imageView.setImageBitmap(patternBitmap);
        // Each row gets a new matrix filled from the model's pattern, read as the 20 values of a
        // 4x5 colour matrix. The tint is applied as a view filter, so the shared bitmap itself is
        // not changed.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(item.getPattern());
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        TextView textView = holder.getView(R.id.tv_item);
        textView.setText(item.getPatternName());
        if (getItemPosition(item) == selectedPosition) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            textView.setTextColor(Color.WHITE);
        }
    }
}
