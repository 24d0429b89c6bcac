package com.welviren.tiaoselr.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviren.tiaoselr.App;

/** The personalised-ads switch of the Mine tab, kept in SharedPreferences (on until turned off). */
public final class TTAdManagerHolder {
    private static final String PREFS = "ad_settings";
    private static final String KEY_NOTICE_OPEN = "personal_ads_open";

    private TTAdManagerHolder() {
    }

    /** The switch and its notice are offered only while ads are on. */
    public static boolean opNoticeState() {
        return !AppConfig.closeAd;
    }

    public static boolean isNoticeOpen() {
        // Defaults to true, so the switch reads on until the user turns it off.
        return prefs().getBoolean(KEY_NOTICE_OPEN, true);
    }

    public static void setNoticeOpen(boolean open) {
        // apply() writes in the background; the next isNoticeOpen already sees the new value.
        prefs().edit().putBoolean(KEY_NOTICE_OPEN, open).apply();
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
