// Stands in for magicshow's CropImageView (not served): shows the picture with a crop frame that
// is moved by dragging inside it and resized by dragging a corner, free or kept at a ratio.
package com.zero.magicshow.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The frame, in picture pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private boolean fixed;
    private int ratioX = 1, ratioY = 1;
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** New picture; the frame covers all of it (or the largest part at the kept ratio). */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fixed) setAspectRatio(ratioX, ratioY);
        }
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
    }

    /** Keeps the frame at x:y: the largest such frame, centred on the picture. */
    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w * y > h * x) w = Math.round(h * x / y);
        else h = Math.round(w * y / x);
        float left = Math.round((bitmap.getWidth() - w) / 2), top = Math.round((bitmap.getHeight() - h) / 2);
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The part of the picture inside the frame. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = new Rect();
        frame.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private float scale() {
        return getWidth() / (float) bitmap.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX() / scale(), y = event.getY() / scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = -1;
                float reach = 24 * getResources().getDisplayMetrics().density / scale();
                float[] cx = {frame.left, frame.right, frame.left, frame.right};
                float[] cy = {frame.top, frame.top, frame.bottom, frame.bottom};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < reach && Math.abs(y - cy[i]) < reach) corner = i;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the held corner to (x, y) inside the picture; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean right = corner % 2 == 1, bottom = corner >= 2;
        float ax = right ? frame.left : frame.right, ay = bottom ? frame.top : frame.bottom;
        float min = 32;
        float w = Math.max(min, Math.min(Math.abs(x - ax), right ? bitmap.getWidth() - ax : ax));
        float h = Math.max(min, Math.min(Math.abs(y - ay), bottom ? bitmap.getHeight() - ay : ay));
        if (fixed) {
            if (w * ratioY > h * ratioX) w = h * ratioX / ratioY;
            else h = w * ratioY / ratioX;
        }
        frame.set(right ? ax : ax - w, bottom ? ay : ay - h, right ? ax + w : ax, bottom ? ay + h : ay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        RectF shown = new RectF(frame.left * scale(), frame.top * scale(), frame.right * scale(), frame.bottom * scale());
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
    }
}
