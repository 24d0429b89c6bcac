// Stands in for magicshow's sticker helper (not served; the callers know it as stickers.d): adds a
// text sticker or a picture sticker to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

public final class d {
    private d() {
    }

    /** Adds the picture resource [res] as a sticker. */
    public static void a(StickerView view, int res) {
        view.a(new b(ContextCompat.getDrawable(view.getContext(), res)));
    }

    /** Adds [text] as a sticker in [color], [typeface] and opacity [alpha] (0..255). */
    public static void b(StickerView view, String text, int color, Typeface typeface, int alpha) {
        e_2 sticker = new e_2(text, 40 * view.getResources().getDisplayMetrics().density);
        sticker.C(color);
        sticker.D(typeface);
        sticker.z(alpha);
        sticker.y();
        view.a(sticker);
    }
}
