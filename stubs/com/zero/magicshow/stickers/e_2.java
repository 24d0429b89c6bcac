// Stands in for magicshow's text sticker (not served; the callers know it as stickers.e_2): one
// line of text in a colour, typeface and opacity.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class e_2 extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private int w, h;

    e_2(String text, float textSize) {
        this.text = text;
        paint.setTextSize(textSize);
        y();
    }

    /** Sets the text colour. */
    public void C(int color) {
        paint.setColor(color);
    }

    /** Sets the typeface (call y() after, to fit the new letters). */
    public void D(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Opacity, 0..255. */
    public int v() {
        return alpha;
    }

    /** Measures the text again, so the sticker fits it. */
    public void y() {
        Paint.FontMetrics m = paint.getFontMetrics();
        w = (int) Math.ceil(paint.measureText(text));
        h = (int) Math.ceil(m.descent - m.ascent);
    }

    /** Sets the opacity, 0..255. */
    public void z(int alpha) {
        this.alpha = alpha;
    }

    @Override
    int width() {
        return Math.max(1, w);
    }

    @Override
    int height() {
        return Math.max(1, h);
    }

    @Override
    void drawContent(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
