// Stands in for magicshow's GraffitiView (not served): a transparent layer the size of the view
// that finger strokes paint on, with a brush colour and width and an eraser.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GraffitiView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap layer;
    private Canvas layerCanvas;
    private int color = Color.RED;
    private float graffitiWidth = 10f, eraserWidth = 30f;
    private boolean eraser, drawn;
    private float lastX, lastY;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setGraffitiWidth(float width) {
        graffitiWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /** Whether strokes erase. */
    public boolean isEraser() {
        return eraser;
    }

    /** Whether anything has been painted since the last clear. */
    public boolean hasGraffiti() {
        return drawn;
    }

    /** Clears the layer. */
    public void clear() {
        if (layer != null) layer.eraseColor(Color.TRANSPARENT);
        drawn = false;
        invalidate();
    }

    /** The painted layer, the size of the view. */
    public Bitmap getPaintBit() {
        if (layer == null) onSizeChanged(getWidth(), getHeight(), 0, 0);
        return layer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Bitmap old = layer;
        layer = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) layerCanvas.drawBitmap(old, null, new android.graphics.Rect(0, 0, layer.getWidth(), layer.getHeight()), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        getPaintBit();
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setColor(color);
        paint.setStrokeWidth(eraser ? eraserWidth : graffitiWidth);
        layerCanvas.drawLine(lastX, lastY, x, y, paint);
        drawn |= !eraser;
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) canvas.drawBitmap(layer, 0, 0, null);
    }
}
