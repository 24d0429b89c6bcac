// Stands in for magicshow's text sticker (not served): one line of text in a colour, typeface and
// opacity.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private int w, h;

    TextSticker(String text, float textSize) {
        this.text = text;
        paint.setTextSize(textSize);
        fitToText();
    }

    /** Sets the text colour. */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Sets the typeface (call fitToText() after, to fit the new letters). */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Measures the text again, so the sticker fits it. */
    public void fitToText() {
        Paint.FontMetrics m = paint.getFontMetrics();
        w = (int) Math.ceil(paint.measureText(text));
        h = (int) Math.ceil(m.descent - m.ascent);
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
