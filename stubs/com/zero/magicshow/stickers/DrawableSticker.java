// Stands in for magicshow's drawable sticker (not served): a picture laid over the photo, with its
// own opacity.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    int width() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    int height() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, width(), height());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}
