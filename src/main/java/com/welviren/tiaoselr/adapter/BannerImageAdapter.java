/*
 * Supplies the image slides for a banner from a list of drawable resource ids. onCreateHolder
 * inflates the layout id given to the constructor for each slide, the holder looks up its
 * ImageView once, and onBindView sets that view's image from the slide's id.
 */
package com.welviren.tiaoselr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welviren.tiaoselr.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<Integer, BannerImageAdapter.ImageViewHolder> {

    /**
     * Inflated for every slide; the layout needs a view with id iv_item, because the holder reads
     * it and onBindView calls a method on it.
     */
    private final int layoutId;

    public BannerImageAdapter(int layoutId, List<Integer> datas) {
        super(datas);
        this.layoutId = layoutId;
    }

    @Override
    public void onBindView(ImageViewHolder holder, Integer data, int position, int size) {
        holder.imageView.setImageResource(data);
    }

    @Override
    public ImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ImageViewHolder(view);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_item);
        }
    }
}
