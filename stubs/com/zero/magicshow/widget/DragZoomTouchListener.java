// Stands in for magicshow's image touch helper (not served): lets the user move an ImageView's
// picture with one finger and zoom it with two; centerCrop() fits it anew.
package com.zero.magicshow.widget;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragZoomTouchListener implements View.OnTouchListener {
    private final ImageView view;
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastSpan;

    @SuppressLint("ClickableViewAccessibility")
    public DragZoomTouchListener(ImageView view) {
        this.view = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
    }

    /** Scales the picture to cover the view and centres it. */
    public void centerCrop() {
        Drawable d = view.getDrawable();
        matrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float scale = Math.max(view.getWidth() / (float) d.getIntrinsicWidth(), view.getHeight() / (float) d.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((view.getWidth() - d.getIntrinsicWidth() * scale) / 2, (view.getHeight() - d.getIntrinsicHeight() * scale) / 2);
        }
        view.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(index), y = event.getY(index);
        if (event.getPointerCount() > 1 && action != MotionEvent.ACTION_POINTER_UP) {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastSpan = span;
        } else if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        view.setImageMatrix(matrix);
        return true;
    }
}
