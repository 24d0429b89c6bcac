package com.welviren.tiaoselr.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welviren.tiaoselr.adapter.BannerImageAdapter;
import com.youth.banner.Banner;

/**
 * The banner of the home and synthesis tabs: pages of drawable resources shown by BannerImageAdapter.
 */
public class MyBanner extends Banner<Integer, BannerImageAdapter> {

    /**
     * These constructors let the banner be made in code, or inflated from layout XML with or
     * without a style.
     */
    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
