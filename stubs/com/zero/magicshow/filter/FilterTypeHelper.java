// Stands in for magicshow's filter details (not served): each filter's label colour,
// name, thumbnail and the colour matrix that makes it.
package com.zero.magicshow.filter;

import android.graphics.ColorMatrix;

import com.welviren.tiaoselr.R;

public final class FilterTypeHelper {
    private FilterTypeHelper() {
    }

    /** Colour resource of the filter's label. */
    public static int labelColor(FilterType filter) {
        switch (filter) {
            case GRAY: return R.color.filter_gray;
            case SEPIA: return R.color.filter_sepia;
            case WARM: return R.color.filter_warm;
            case COOL: return R.color.filter_cool;
            case VIVID: return R.color.filter_vivid;
            case FADE: return R.color.filter_fade;
            case INVERT: return R.color.filter_invert;
            default: return R.color.filter_none;
        }
    }

    /** Name of the filter. */
    public static String name(FilterType filter) {
        switch (filter) {
            case GRAY: return "黑白";
            case SEPIA: return "怀旧";
            case WARM: return "暖阳";
            case COOL: return "清凉";
            case VIVID: return "鲜艳";
            case FADE: return "淡雅";
            case INVERT: return "反转";
            default: return "原图";
        }
    }

    /** Thumbnail resource of the filter. */
    public static int thumbnail(FilterType filter) {
        switch (filter) {
            case GRAY: return R.mipmap.filter_gray;
            case SEPIA: return R.mipmap.filter_sepia;
            case WARM: return R.mipmap.filter_warm;
            case COOL: return R.mipmap.filter_cool;
            case VIVID: return R.mipmap.filter_vivid;
            case FADE: return R.mipmap.filter_fade;
            case INVERT: return R.mipmap.filter_invert;
            default: return R.mipmap.filter_none;
        }
    }

    /** The colour matrix of a picture filter (identity for NONE and the adjustment types). */
    public static ColorMatrix matrix(FilterType filter) {
        ColorMatrix m = new ColorMatrix();
        switch (filter) {
            case GRAY: m.setSaturation(0f); break;
            case SEPIA: m.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}); break;
            case WARM: m.set(new float[]{1.1f, 0, 0, 0, 15, 0, 1f, 0, 0, 5, 0, 0, .85f, 0, 0, 0, 0, 0, 1, 0}); break;
            case COOL: m.set(new float[]{.85f, 0, 0, 0, 0, 0, 1f, 0, 0, 5, 0, 0, 1.15f, 0, 15, 0, 0, 0, 1, 0}); break;
            case VIVID: m.setSaturation(1.8f); break;
            case FADE:
                m.setSaturation(.5f);
                m.postConcat(new ColorMatrix(new float[]{.8f, 0, 0, 0, 40, 0, .8f, 0, 0, 40, 0, 0, .8f, 0, 40, 0, 0, 0, 1, 0}));
                break;
            case INVERT: m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}); break;
            default: break;
        }
        return m;
    }
}
