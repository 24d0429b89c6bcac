/*
 * Lays out ID-photo size presets four to a row. Each data item is an array whose first four
 * entries fill four cells, each with a title and a pixel size. Tapping a cell passes that cell's
 * model to the one listener set by setOnPhotoClickListener. convert binds the cells and attaches
 * click lambdas, the dispatch methods forward to the listener when there is one, and the setter
 * returns the adapter so calls can be chained.
 */
package com.welviren.tiaoselr.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.entity.IdPhotoModel;

import java.util.List;

public class IdPhotoAdapter extends BaseQuickAdapter<IdPhotoModel[], BaseViewHolder> {

    private OnPhotoClickListener clickListener;

    public IdPhotoAdapter(List<IdPhotoModel[]> data) {
        super(R.layout.item_id_photo, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, IdPhotoModel[] item) {
        // Each array needs at least four entries. A shorter one throws
        // ArrayIndexOutOfBoundsException on bind, and a null entry fails at its first getter.
        IdPhotoModel item1 = item[0];
        // Click listeners are attached again on every bind, so a recycled row reports the model it
        // now shows.
        holder.getView(R.id.cl_item1).setOnClickListener(v -> dispatchFirstClick(item1, v));
        holder.setText(R.id.tv_item1, item1.getTitle());
        // The size label is width, "x", height and "px"; for example, 295 and 413 give 295x413px.
        holder.setText(R.id.tv_item2, item1.getElectronicWidth() + "x" + item1.getElectronicHeight() + "px");
        IdPhotoModel item2 = item[1];
        holder.getView(R.id.cl_item2).setOnClickListener(v -> dispatchSecondClick(item2, v));
        holder.setText(R.id.tv_item3, item2.getTitle());
        holder.setText(R.id.tv_item4, item2.getElectronicWidth() + "x" + item2.getElectronicHeight() + "px");
        IdPhotoModel item3 = item[2];
        holder.getView(R.id.cl_item3).setOnClickListener(v -> dispatchThirdClick(item3, v));
        holder.setText(R.id.tv_item5, item3.getTitle());
        holder.setText(R.id.tv_item6, item3.getElectronicWidth() + "x" + item3.getElectronicHeight() + "px");
        IdPhotoModel item4 = item[3];
        holder.getView(R.id.cl_item4).setOnClickListener(v -> dispatchFourthClick(item4, v));
        holder.setText(R.id.tv_item7, item4.getTitle());
        holder.setText(R.id.tv_item8, item4.getElectronicWidth() + "x" + item4.getElectronicHeight() + "px");
    }

    /**
     * Does nothing while no listener is set, so taps before setOnPhotoClickListener are dropped;
     * the same holds for the other three dispatch methods.
     */
    private void dispatchFirstClick(IdPhotoModel item1, View v) {
        if (clickListener != null) {
            clickListener.onPhotoClick(item1);
        }
    }

    private void dispatchSecondClick(IdPhotoModel item2, View v) {
        if (clickListener != null) {
            clickListener.onPhotoClick(item2);
        }
    }

    private void dispatchThirdClick(IdPhotoModel item3, View v) {
        if (clickListener != null) {
            clickListener.onPhotoClick(item3);
        }
    }

    private void dispatchFourthClick(IdPhotoModel item4, View v) {
        if (clickListener != null) {
            clickListener.onPhotoClick(item4);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(IdPhotoModel item);
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public IdPhotoAdapter setOnPhotoClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
