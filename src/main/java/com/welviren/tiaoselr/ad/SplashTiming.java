package com.welviren.tiaoselr.ad;

/** When the splash ad last showed and how long until it may show again, in milliseconds. */
public final class SplashTiming {
    /**
     * 2 * 60 * 1000 ms = 2 minutes between splash ads.
     */
    public static long splashInterval = 2 * 60 * 1000;
    public static long splashStartTime;
    public static long splashEndTime;

    private SplashTiming() {
    }
}
