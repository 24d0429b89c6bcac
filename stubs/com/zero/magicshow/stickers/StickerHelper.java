// Stands in for magicshow's sticker helper (not served): adds a text sticker or a picture sticker to
// a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

public final class StickerHelper {
    private StickerHelper() {
    }

    /** Adds the picture resource [res] as a sticker. */
    public static void addDrawableSticker(StickerView view, int res) {
        view.addSticker(new DrawableSticker(ContextCompat.getDrawable(view.getContext(), res)));
    }

    /** Adds [text] as a sticker in [color], [typeface] and opacity [alpha] (0..255). */
    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int alpha) {
        TextSticker sticker = new TextSticker(text, 40 * view.getResources().getDisplayMetrics().density);
        sticker.setTextColor(color);
        sticker.setTypeface(typeface);
        sticker.setAlpha(alpha);
        sticker.fitToText();
        view.addSticker(sticker);
    }
}
