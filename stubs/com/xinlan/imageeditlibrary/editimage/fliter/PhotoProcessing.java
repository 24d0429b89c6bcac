// Stands in for xinlan's PhotoProcessing (not served): skin smoothing (an edge-keeping blur) and
// whitening (a brightening curve), done on the bitmap's pixels in place.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

public final class PhotoProcessing {
    private PhotoProcessing() {
    }

    /**
     * [smooth] is the blur radius in pixels (0: none); [white] the whitening strength (0: none,
     * 1: strong). The bitmap must be mutable.
     */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, float smooth, float white) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.round(smooth);
        int[] blur = r > 0 ? boxBlur(boxBlur(px, w, h, r, 1, w), h, w, r, w, 1) : px;
        int[] curve = new int[256];
        double beta = 1 + 4 * Math.max(0, white);
        for (int v = 0; v < 256; v++) {
            curve[v] = beta > 1 ? (int) Math.round(255 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta)) : v;
        }
        for (int i = 0; i < px.length; i++) {
            int out = px[i] & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int v = (px[i] >> shift) & 0xff, d = ((blur[i] >> shift) & 0xff) - v;
                // Small differences (skin) are smoothed, large ones (edges) kept.
                v += Math.round(d * Math.max(0f, 1 - Math.abs(d) / 48f));
                out |= curve[v] << shift;
            }
            px[i] = out;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /**
     * Mean of 2r+1 pixels along one direction: [lines] lines of [length] pixels, neighbours [step]
     * apart, lines [lineStep] apart.
     */
    private static int[] boxBlur(int[] in, int lines, int length, int r, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, rs = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    rs += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (rs / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
