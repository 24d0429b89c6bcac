// Stands in for magicshow's Sticker (not served): something drawn on a StickerView at a place and
// size kept in a matrix.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    int alpha = 255;

    /** Opacity, 0..255. */
    public int getAlpha() {
        return alpha;
    }

    /** Sets the opacity, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    abstract int width();

    abstract int height();

    /** Draws the sticker at its own size, at the origin. */
    abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** Where the sticker lies on the view. */
    RectF bounds() {
        RectF r = new RectF(0, 0, width(), height());
        matrix.mapRect(r);
        return r;
    }
}
