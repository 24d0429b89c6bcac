/*
 * Shows media items as rounded thumbnails, using Glide with the adapter's context to load each
 * item's path into the row's qiv2_item view.
 */
package com.welviren.tiaoselr.adapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.welviren.tiaoselr.R;

public class PhotoItemAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public PhotoItemAdapter() {
        super(R.layout.item_home_photo);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel item) {
        // The cast needs qiv2_item in item_home_photo to be a QMUIRadiusImageView2; otherwise
        // binding throws ClassCastException.
        Glide.with(getContext()).load(item.getPath()).into((QMUIRadiusImageView2) holder.getView(R.id.qiv2_item));
    }
}
