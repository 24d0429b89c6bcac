package com.welviren.tiaoselr.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.entity.PictureOverlingModel;
import com.zero.magicshow.stickers.DrawableSticker;

/**
 * Rows show each overlay picture; removeSticker drops the row that owns a given sticker.
 */
public class OverlyingAdapter extends BaseQuickAdapter<PictureOverlingModel, BaseViewHolder> {

    public OverlyingAdapter() {
        super(R.layout.item_picture_overlying);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PictureOverlingModel item) {
        ImageView iv = holder.getView(R.id.iv_item);
        Glide.with(getContext()).load(item.getPicture()).into(iv);
    }

    public void removeSticker(DrawableSticker sticker) {
        for (PictureOverlingModel item : getData()) {
            // Compared by identity, so only the same sticker instance matches; only the first
            // match is removed.
            if (item.getSticker() == sticker) {
                remove(item);
                return;
            }
        }
    }
}
