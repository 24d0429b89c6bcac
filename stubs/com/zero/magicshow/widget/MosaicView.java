// Stands in for magicshow's MosaicView (not served): shows the picture; with the brush on, finger
// strokes turn the picture under them into mosaic blocks, at the picture's own size.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MosaicView extends ImageView {
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap source, result;
    private Canvas canvas;
    private boolean painting = true, marked;
    private float lastX, lastY;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap == null) {
            super.setImageBitmap(null);
            return;
        }
        int block = Math.max(4, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 40);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / block), Math.max(1, bitmap.getHeight() / block), false);
        Bitmap blocks = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        brush.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        clear();
        painting = true;
    }

    /** Turns the mosaic brush on. */
    public void startPainting() {
        painting = true;
    }

    /** Wipes every mosaic stroke and turns the brush off. */
    public void clear() {
        painting = false;
        marked = false;
        if (source == null) return;
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(result);
        super.setImageBitmap(result);
    }

    /** Whether any mosaic has been painted. */
    public boolean hasMosaic() {
        return marked;
    }

    /** The picture with its mosaic, at the picture's size. */
    public Bitmap getImageBitmap() {
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!painting || result == null) return false;
        float scale = result.getWidth() / (float) getWidth();
        float x = event.getX() * scale, y = event.getY() * scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        brush.setStrokeWidth(24 * getResources().getDisplayMetrics().density * scale);
        canvas.drawLine(lastX, lastY, x, y, brush);
        marked = true;
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
