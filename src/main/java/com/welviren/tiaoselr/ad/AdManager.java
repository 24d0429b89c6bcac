package com.welviren.tiaoselr.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.welviren.tiaoselr.App;

/** Starts the ad SDK and hands out its manager. */
public final class AdManager {
    private AdManager() {
    }

    /** Whether the personalised-ads notice applies (see TTAdManagerHolder.opNoticeState). */
    public static boolean getOpNoticeState() {
        return TTAdManagerHolder.opNoticeState();
    }

    public static void initWithCallback(TTAdSdk.InitCallback callback) {
        // Uses the application's context, not a screen's. The callback reports how initialisation
        // went.
        TTAdSdk.init(App.getInstance(), callback);
    }

    public static TTAdManager getTTAdManager() {
        // Meant for use after initWithCallback has started the SDK.
        return TTAdSdk.getAdManager();
    }
}
