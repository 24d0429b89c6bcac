// Stands in for magicshow's TwoLineSeekBar (not served): a slider over a range with a default
// point; the line between the default and the value is drawn highlighted.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {

    /** Told the value while dragging and at the drag's end; the second argument is the step. */
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int min = -100, max = 100, defaultValue = 0;
    private float step = 1f, value = 0f;
    private OnSeekChangeListener listener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Back to the plain -100..100 range with the value at its default. */
    public void reset() {
        setRange(-100, 100, 0, 1f);
    }

    /** Range, default point and step; the value goes to the default. */
    public void setRange(int min, int max, int defaultValue, float step) {
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        this.step = step;
        setValue(defaultValue);
    }

    /** Moves the thumb without telling the listener. */
    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    private float pad() {
        return 16 * density;
    }

    private float xOf(float v) {
        return pad() + (getWidth() - 2 * pad()) * (v - min) / (max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float v = min + (event.getX() - pad()) / (getWidth() - 2 * pad()) * (max - min);
        setValue(Math.round(v / step) * step);
        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) listener.onSeekStopped(value, step);
            else listener.onSeekChanged(value, step);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * .6f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(pad(), y, getWidth() - pad(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(defaultValue), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(value), y, 8 * density, paint);
        canvas.drawText(String.valueOf(Math.round(value)), xOf(value), y - 14 * density, paint);
    }
}
