// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): it starts up, but no ad
// is ever served, so the app's own no-ad branches run.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static boolean initSuccess;
    private static TTAdManager manager;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Starts the SDK; reports at once, on the caller's thread. */
    public static void init(Context context, InitCallback callback) {
        manager = new TTAdManager(context.getApplicationContext());
        // Always succeeds here; the SDK can report failure.
        initSuccess = true;
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
