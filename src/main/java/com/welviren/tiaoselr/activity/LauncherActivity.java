/*
 * Runs the launch screen: it loads remote settings, decides whether a splash ad is shown, then
 * opens MainActivity. init picks one of two config requests. Both write the shared static
 * AppConfig and SplashTiming fields, retry on error and end in checkConfigAndLaunch, which runs
 * initAdSdk after half a second. That method either skips ads or readies the ad SDK and calls
 * showSplashAd, and an ad that closes or fails leads to jumpToMain. A Handler on the main looper
 * carries the delayed steps and is emptied in onDestroy.
 */
package com.welviren.tiaoselr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.rxjava.rxlife.RxLife;
import com.welviren.tiaoselr.R;
import com.welviren.tiaoselr.account.SupportConfig;
import com.welviren.tiaoselr.account.UserManager;
import com.welviren.tiaoselr.ad.AdManager;
import com.welviren.tiaoselr.ad.AppConfig;
import com.welviren.tiaoselr.ad.ScreenUtils;
import com.welviren.tiaoselr.ad.SplashTiming;
import com.welviren.tiaoselr.base.BaseActivity;
import com.welviren.tiaoselr.loginAndVip.model.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {

    /**
     * Counts request attempts and is shared by both config loaders. It starts at 1 and errors
     * raise it to 2 and then 3; the third error stops retrying, so at most three requests are
     * sent.
     */
    private int retryCount = 1;

    /** Runs the delayed launch steps; cleared at destroy, so none runs after the user leaves. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @BindView(R.id.splash_container) //开屏广告容器
            @SuppressLint("NonConstantResourceId") FrameLayout mSplashContainer;

    /**
     * Finishing right after starting MainActivity drops the launch screen from the back stack, and
     * the overridden finish also removes the transition animation.
     */
    private void jumpToMain() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    //加载广告配置
    private void loadAdConfig() {
        // Sends the status value as the key and reads the ad switches. With code 200 and a config
        // map, closeAd can only be turned on here, never back off. In the other branches it is set
        // directly from getCloseAd() == 1.
        RxHttp request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AppConfig.getStatus());
        request
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel response) {
                        int code = response.getCode();
                        if (code == 200) {
                            Map<String, String> config = response.getObj();
                            if (config != null) {
                                String status = config.get("status");
                                String displayAd = config.get(getString(R.string.channel));
                                // Ads close only when status is "0" and the entry keyed by this
                                // build's channel equals "2.2", ignoring case. A missing entry
                                // gives null and fails the test.
                                if ("0".equals(status) && "2.2".equalsIgnoreCase(displayAd)) {
                                    AppConfig.closeAd = true;
                                }
                                if (response.getCloseAd() == 1) {
                                    AppConfig.closeAd = true;
                                }
                                AppConfig.vacation = response.getVacation();
                                // Status "0" forces a two-minute interval and resets vacation to
                                // 0. Otherwise vacation 0, 1 and 2 map to 120000, 60000 and 30000
                                // ms, and any other value keeps the previous interval.
                                if ("0".equals(status)) {
                                    SplashTiming.splashInterval = 2 * 60 * 1000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        SplashTiming.splashInterval = 2 * 60 * 1000;
                                    } else if (AppConfig.vacation == 1) {
                                        SplashTiming.splashInterval = 60 * 1000;
                                    } else if (AppConfig.vacation == 2) {
                                        SplashTiming.splashInterval = 30 * 1000;
                                    }
                                }
                            } else {
                                AppConfig.closeAd = response.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.closeAd = response.getCloseAd() == 1;
                        }
                        // Every reply, whatever its code, moves the launch on.
                        checkConfigAndLaunch();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        // The launch continues even when every attempt fails, using whatever
                        // AppConfig already holds.
                        if (retryCount > 2) {
                            checkConfigAndLaunch();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }
                });
    }

    //初始化友盟
    private void initUmeng() {
        // Completes the analytics setup that App.onCreate only pre-initialized.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    private void initAdSdk() {
        // There are three outcomes. With ads off, it goes straight to main. If the SDK is already
        // ready, the ad shows at once. Otherwise the SDK is initialized first, and a failed init
        // turns ads off for the rest of the process before leaving.
        if (!AppConfig.closeAd) {
            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                showSplashAd();
            } else {
                AdManager.initWithCallback(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        showSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        AppConfig.closeAd = true;
                        jumpToMain();
                    }
                });

            }
        } else {
            jumpToMain();
        }
    }

    private void showSplashAd() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        ////根据机型不一样，自适应调整广告样式
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        float widthDp = ScreenUtils.getScreenWidthDp(LauncherActivity.this);
        float heightDp = ScreenUtils.getExpressHeightDp(LauncherActivity.this, height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashCodeId())//要求是String类型的代码位id
                .setExpressViewAcceptedSize(widthDp, heightDp) // dp
                .setImageAcceptedSize(width, height)
                .build();
        TTAdNative mTTAdNative = AdManager.getTTAdManager().createAdNative(LauncherActivity.this);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                //获取SplashView
                if (splashAd == null) return;
                mSplashContainer.setVisibility(View.VISIBLE);
                //把SplashView 添加到ViewGroup中
                splashAd.showSplashView(mSplashContainer);
                //设置SplashView的交互监听器
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        // However the ad is closed, the app moves on to main.
                        jumpToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                // A render failure goes straight to main, so the launch does not wait on a broken
                // ad.
                jumpToMain();
            }

            @Override
            public void onSplashLoadSuccess() {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // A load failure also goes straight to main.
                jumpToMain();
            }

        }, 3000);
    }

    //加载后台设置的应用运营信息
    private void loadAppConfig() {
        // Sends the package name as the key and stores the app name and per-store channel values;
        // keys missing from the map reach the setters as null. The closeAd and interval rules then
        // match loadAdConfig.
        RxHttp request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.welviren.tiaoselr");
        request
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel response) {
                        int code = response.getCode();
                        if (code == 200) {
                            Map<String, String> config = response.getObj();
                            if (config != null) {
                                AppConfig.setAppName(config.get("appName"));
                                AppConfig.setHuaweiChannel(config.get("huawei"));
                                AppConfig.setVivoChannel(config.get("vivo"));
                                AppConfig.setXiaomiChannel(config.get("xiaomi"));
                                AppConfig.setOppoChannel(config.get("oppo"));
                                if (response.getCloseAd() == 1) {
                                    AppConfig.closeAd = true;
                                }
                                AppConfig.vacation = response.getVacation();
                                String status = config.get("status");
                                if ("0".equals(status)) {
                                    SplashTiming.splashInterval = 2 * 60 * 1000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        SplashTiming.splashInterval = 2 * 60 * 1000;
                                    } else if (AppConfig.vacation == 1) {
                                        SplashTiming.splashInterval = 60 * 1000;
                                    } else if (AppConfig.vacation == 2) {
                                        SplashTiming.splashInterval = 30 * 1000;
                                    }
                                }
                            } else {
                                AppConfig.closeAd = response.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.closeAd = response.getCloseAd() == 1;
                        }
                        checkConfigAndLaunch();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        // Uses the same retryCount as loadAdConfig, with the same limit of three
                        // attempts.
                        if (retryCount > 2) {
                            checkConfigAndLaunch();
                        } else {
                            retryCount++;
                            loadAppConfig();
                        }
                    }
                });
    }

    private void checkConfigAndLaunch() {
        // No ad can be requested without a splash code id, so ads are turned off before going on.
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.closeAd = true;
        }
        // Posting through handler lets onDestroy cancel this step if the user leaves during the
        // wait.
        handler.postDelayed(this::initAdSdk, 500);
    }

    @Override
    public void finish() {
        super.finish();
        //去除Activity切换时的动画
        overridePendingTransition(0, 0);
    }


    @Override
    protected void init() {
        int flag = getIntent().getFlags();
        // When the launcher is brought to the front of an existing task, this instance finishes at
        // once so the running task shows. This skips analytics, config and ads.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        initUmeng();
        // Resets both splash timestamps to 0 for this launch.
        SplashTiming.splashStartTime = 0L;
        SplashTiming.splashEndTime = 0L;
        // SupportConfig.loaded guards the support contact fetch, so it runs only while that flag
        // is still false.
        if (!SupportConfig.loaded) {
            SupportConfig.fetchSupportQq();
        }
        UserManager.getInstance().loadLocalUser();
        if (AppConfig.needRemoteConfig) {
            // Status "1" or a missing splash code id uses the app config request, and anything
            // else uses the ad config request. Both end in checkConfigAndLaunch.
            if ("1".equals(AppConfig.getStatus()) || TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
                loadAppConfig();
            } else {
                loadAdConfig();
            }
        } else {
            // Without remote config no ad is tried, and main opens after one second.
            handler.postDelayed(this::jumpToMain, 1000);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so no delayed initAdSdk or jumpToMain fires
        // after destroy. Clearing the container then detaches any splash view.
        handler.removeCallbacksAndMessages(null);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
