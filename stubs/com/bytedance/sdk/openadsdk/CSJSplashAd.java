// Stand-in for the Pangle ad SDK's splash ad (not served): the stand-in never loads one, so this is
// only the type the app's listeners name.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public abstract class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public abstract void showSplashView(ViewGroup container);

    public abstract void setSplashAdListener(SplashAdListener listener);
}
