// Stand-in for the Pangle ad SDK's ad loader (not served): every splash request reports that no ad
// was loaded, so the app goes on without one.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public final class TTAdNative {
    public static final int NO_AD = 20001;

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    TTAdNative() {
    }

    /** Answers on the main thread, as the SDK does, within the timeout: no ad for this slot. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        // Fails at once, ignoring timeoutMs; the SDK loads ads.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onSplashLoadFail(new CSJAdError(NO_AD, "no ad for code id " + slot.getCodeId())));
    }
}
