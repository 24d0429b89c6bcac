package com.welviren.tiaoselr.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes for the ad slots, in pixels or dp. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        // dp = pixels / density. For example, 1080 px at density 3 gives 360 dp.
        return getScreenWidth(context) / metrics(context).density;
    }

    /** The height of an express ad [heightPx] pixels high, in dp. */
    public static float getExpressHeightDp(Context context, int heightPx) {
        // For example, 300 px at density 2.5 gives 120 dp.
        return heightPx / metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
