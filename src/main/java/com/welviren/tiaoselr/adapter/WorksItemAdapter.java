/*
 * Shows media items as plain images, using Glide with the adapter's context to load each item's
 * path into the row's iv_item view.
 */
package com.welviren.tiaoselr.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.entity.MediaModel;
import com.welviren.tiaoselr.R;

public class WorksItemAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public WorksItemAdapter() {
        super(R.layout.item_home_works);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel item) {
        // The cast needs iv_item in item_home_works to be an ImageView; otherwise binding throws
        // ClassCastException.
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_item));
    }
}
