// Stands in for magicshow's MagicImageView (not served): shows a picture through a filter or
// through the adjustments (brightness, contrast, exposure, hue, saturation, sharpening), made with
// ColorMatrix and a 3x3 sharpening pass, and bakes them into the picture on demand.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zero.magicshow.filter.FilterType;
import com.zero.magicshow.filter.FilterTypeHelper;

public class MagicImageView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap source;
    private Bitmap shown;
    private FilterType filterType = FilterType.NONE;
    private float brightness, contrast, exposure, hue, saturation, sharpen;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetAdjust();
    }

    /** Drawn in the view tree: there is no separate surface to put above or below the window. */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        shown = bitmap;
        postInvalidate();
    }

    /** The picture without the filter or adjustments still on show. */
    public Bitmap getBitmap() {
        return source;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /** Shows the picture through [filter]; IMAGE_ADJUST starts from neutral adjustments. */
    public void setFilter(FilterType filter) {
        filterType = filter;
        resetAdjust();
        refresh();
    }

    /** Shows the current picture through the current filter again. */
    public void refresh() {
        shown = render();
        postInvalidate();
    }

    /** Sets one adjustment (in the ranges the editor maps its slider to) and shows it. */
    public void setAdjust(float value, FilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case HUE: hue = value; break;
            case SATURATION: saturation = value; break;
            case SHARPEN: sharpen = value; break;
            default: return;
        }
        refresh();
    }

    /** Bakes the filter or adjustments into the picture; the view then has no filter. */
    public void bakeFilter() {
        source = render();
        filterType = FilterType.NONE;
        resetAdjust();
        refresh();
    }

    /** Drops the filter or adjustments and shows the picture as it is. */
    public void removeFilter() {
        setFilter(FilterType.NONE);
    }

    private void resetAdjust() {
        brightness = exposure = hue = sharpen = 0f;
        contrast = saturation = 1f;
    }

    private Bitmap render() {
        if (source == null || filterType == FilterType.NONE) return source;
        ColorMatrix m = FilterTypeHelper.matrix(filterType);
        if (filterType == FilterType.IMAGE_ADJUST) {
            float e = (float) Math.pow(2, exposure) * contrast;
            float offset = 128 * (1 - contrast) + brightness * 255;
            m.set(new float[]{e, 0, 0, 0, offset, 0, e, 0, 0, offset, 0, 0, e, 0, offset, 0, 0, 0, 1, 0});
            ColorMatrix s = new ColorMatrix();
            s.setSaturation(saturation);
            m.postConcat(s);
            m.postConcat(hueMatrix(hue));
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(source, 0, 0, p);
        if (filterType == FilterType.IMAGE_ADJUST && sharpen != 0) sharpen(out, sharpen / 4);
        return out;
    }

    /** Turns the hues by [degrees] and keeps the luminance. */
    private static ColorMatrix hueMatrix(float degrees) {
        double r = Math.toRadians(degrees);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        float lr = .213f, lg = .715f, lb = .072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0, 0,
                lr - c * lr + s * .143f, lg + c * (1 - lg) + s * .140f, lb - c * lb - s * .283f, 0, 0,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Pixel plus [k] times its difference from the 3x3 mean: k > 0 sharpens, k < 0 softens. */
    private static void sharpen(Bitmap bitmap, float k) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in[y * w + x];
                int result = p & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int sum = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int xx = Math.min(w - 1, Math.max(0, x + dx)), yy = Math.min(h - 1, Math.max(0, y + dy));
                            sum += (in[yy * w + xx] >> shift) & 0xff;
                        }
                    }
                    int v = (p >> shift) & 0xff;
                    int nv = Math.round(v + k * (v - sum / 9f));
                    result |= Math.min(255, Math.max(0, nv)) << shift;
                }
                out[y * w + x] = result;
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), paint);
    }
}
