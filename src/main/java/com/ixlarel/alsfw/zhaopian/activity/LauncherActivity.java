/*
 * Decides at startup whether to show a splash ad, then hands off to MainActivity. init runs one of
 * two config requests, fetchAppConfig or fetchAdConfig. Each writes the shared static state read
 * later: AppConfig.closeAd, AppConfig.vacation and AdActivity.guanggaoTime. When a request
 * succeeds or runs out of retries, proceedAfterDelay schedules startAdFlow 500 ms later.
 * startAdFlow initializes the ad SDK if needed and loads a splash ad into mSplashContainer.
 * Closing the ad, a load or render failure, or an SDK init failure each lead to startMainActivity,
 * which also finishes this screen.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ad.AdActivity;
import com.ixlarel.alsfw.zhaopian.ad.AdSdkManager;
import com.ixlarel.alsfw.zhaopian.ad.AppConfig;
import com.ixlarel.alsfw.zhaopian.ad.ScreenUtils;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.manager.UserManager;
import com.ixlarel.alsfw.zhaopian.loginAndVip.model.AdConfigModel;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Shared by both config requests and starts at 1. Each error increments it and retries until
     * it exceeds 2, then gives up. Trace: fail at 1 → 2 and retry, fail at 2 → 3 and retry, fail
     * at 3 → proceedAfterDelay, so three requests in total.
     */
    private int retryCount = 1;//获取配置的请求次数，最多请求3次

    /** Runs the delayed start of the ad flow; its callback is removed when the screen is destroyed. */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());


    /**
     * Filled in by LauncherActivity_ViewBinding. It is set visible only in onSplashRenderSuccess
     * and emptied in onDestroy.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the launcher closes with no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init() {
        // 如果是从 Home 键另开的 Activity，就直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Resets the static ad timers held on AdActivity, so ad timing starts from zero on each
        // cold launch.
        AdActivity.lastAdTime = 0;
        AdActivity.freeUseTime = 0;

        UserManager.getInstance().init();
        // Config key "1" or an empty splash code id takes the app-config path, which also stores
        // the app name and the per-channel values. Any other key queries the ad config using that
        // key.
        if ("1".equals(AppConfig.getConfigKey()) || TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            fetchAppConfig();
        } else {
            fetchAdConfig();

        }
    }

    /**
     * Posts the stored config key to api/queryConfigByKey. The response's code, closeAd, vacation
     * and obj map decide whether ads are shown and how long guanggaoTime is.
     */
    private void fetchAdConfig() {
        RxHttpFormParam formParam = RxHttp.postForm("api/queryConfigByKey");
        formParam.add("key", AppConfig.getConfigKey());

        formParam.asClass(AdConfigModel.class).to(RxLife.to(this))
                .subscribe(new io.reactivex.rxjava3.observers.DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel data) {
                        // On a non-200 code only the closeAd field counts: 1 turns ads off and any
                        // other value leaves them on.
                        if (data.getCode() != 200) {
                            AppConfig.closeAd = data.getCloseAd() == 1;
                        } else {
                            Map<String, String> obj = data.getObj();
                            if (obj != null) {
                                String status = obj.get("status");
                                // Status "0" together with this channel's entry equal to "1.5"
                                // forces ads off, whatever closeAd says.
                                if ("0".equals(status) && "1.5".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                                    AppConfig.closeAd = true;
                                } else {
                                    String channel = getString(R.string.channel);

                                    //华为、vivo 渠道且 closeAd 不为 -1 时，由 closeAd 决定是否关闭广告
                                    if (data.getCloseAd() == -1 ||
                                            (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                        // Reached when closeAd is -1, or when the channel is
                                        // neither of the two named ones. Ads are then off only if
                                        // obj[channel] is "1.5", compared case-insensitively.
                                        // Otherwise closeAd == 1 decides.
                                        AppConfig.closeAd = "1.5".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                    } else {
                                        AppConfig.closeAd = data.getCloseAd() == 1;
                                    }
                                }
                                AppConfig.vacation = data.getVacation();
                                // Status "0" forces 120 s and vacation 0. Otherwise vacation 0, 1
                                // or 2 maps to 120, 60 or 30 s. Any other vacation value leaves
                                // guanggaoTime as it was.
                                if ("0".equals(status)) {
                                    AdActivity.guanggaoTime = 120 * 1000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        AdActivity.guanggaoTime = 120 * 1000;
                                    } else if (AppConfig.vacation == 1) {
                                        AdActivity.guanggaoTime = 60 * 1000;
                                    } else if (AppConfig.vacation == 2) {
                                        AdActivity.guanggaoTime = 30 * 1000;
                                    }
                                }
                            } else {
                                AppConfig.closeAd = data.getCloseAd() == 1;
                            }
                        }

                        // Runs for every delivered response, including non-200 codes, so startup
                        // continues once the config is applied.
                        proceedAfterDelay();
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (retryCount > 2) {
                            proceedAfterDelay();
                        } else {
                            retryCount += 1;
                            fetchAdConfig();
                        }
                    }
                });
    }


    /**
     * 初始化友盟统计能力
     */
    private void initUmengAnalytics() {
        //请填写您的AppKey
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getString(R.string.channel),
                UMConfigure.DEVICE_TYPE_PHONE, "");

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    private void startAdFlow() {
        if (AppConfig.closeAd) {
            startMainActivity();
        } else {
            // Analytics is initialized only on the ad path. When closeAd is already true it is
            // skipped.
            initUmengAnalytics();
            Log.i("广告TAG", "开始初始化");
            // The SDK may already be initialized from an earlier launch in the same process. In
            // that case init is skipped and the ad loads at once.
            if (!TTAdSdk.isInitSuccess()) {
                AdSdkManager.initSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // Marks ads as closed in the shared flag, so the rest of the session
                        // treats them as off.
                        AppConfig.closeAd = true;
                        startMainActivity();
                    }
                });
            } else {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            }
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        // Finishing here takes the launcher off the back stack, so Back from the main screen does
        // not return to the splash.
        finish();
    }

    /**
     * Requests one splash ad for the full screen. It sets the image size in pixels and the express
     * view size in dp, and passes 3000 as the load timeout argument. Load or render failures go to
     * the main screen. Success shows the ad in mSplashContainer, and the main screen opens only
     * when the ad closes.
     */
    private void loadSplashAd() {
        //创建TTAdNative对象
        TTAdNative adNative = AdSdkManager.getAdManager().createAdNative(this);

        //创建开屏广告请求参数AdSlot
        int sWidth = ScreenUtils.getScreenWidth(this);
        int sHeight = ScreenUtils.getScreenHeight(this);

        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        float expressViewHeight = ScreenUtils.pxToDp(this, sHeight);

        AdSlot optionSplash = new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(sWidth, sHeight)
                .build();

        //请求广告
        adNative.loadSplashAd(optionSplash, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // A null ad is ignored, so nothing is shown and no navigation happens from this
                // callback.
                if (ad == null) {
                    return;
                }
                mSplashContainer.setVisibility(View.VISIBLE);
                //把SplashView 添加到容器中
                ad.showSplashView(mSplashContainer);
                //设置SplashView的交互监听器
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Any close type, whether skip, countdown end or otherwise, continues to
                        // the main screen.
                        startMainActivity();
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }

                });

            }

            // Left empty because showing happens in onSplashRenderSuccess, once the ad has
            // rendered.
            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                startMainActivity();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                startMainActivity();
            }
        }, 3000);
    }

    /**
     * 获取应用配置
     */
    private void fetchAppConfig() {
        // Same request and retry flow as fetchAdConfig, but the key is the package name. The
        // response also fills the app name and the per-channel values, which fetchAdConfig does
        // not.
        RxHttpFormParam formParam = RxHttp.postForm("api/queryConfigByKey");
        formParam.add("key", "com.ixlarel.alsfw.zhaopian");

        formParam.asClass(AdConfigModel.class).to(RxLife.to(this))
                .subscribe(new io.reactivex.rxjava3.observers.DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel data) {
                        if (data.getCode() != 200) {
                            AppConfig.closeAd = data.getCloseAd() == 1;
                        } else {
                            Map<String, String> obj = data.getObj();
                            if (obj != null) {
                                // Stores the app name and the four per-channel values taken from
                                // obj.
                                AppConfig.setAppName(obj.get("appName"));
                                AppConfig.setHuawei(obj.get("huawei"));//华为
                                AppConfig.setVivo(obj.get("vivo"));//vivo
                                AppConfig.setXiaomi(obj.get("xiaomi"));//小米
                                AppConfig.setOppo(obj.get("oppo"));//oppo

                                String channel = getString(R.string.channel);

                                //华为、vivo 渠道且 closeAd 不为 -1 时，由 closeAd 决定是否关闭广告
                                if (data.getCloseAd() == -1 ||
                                        (!"huawei".equals(channel) && !"vivo".equals(channel))) {
                                    AppConfig.closeAd = "1.5".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                } else {
                                    AppConfig.closeAd = data.getCloseAd() == 1;
                                }

                                AppConfig.vacation = data.getVacation();

                                // Unlike fetchAdConfig, status "0" here does not force ads off. It
                                // only fixes guanggaoTime at 120 s and vacation at 0.
                                if ("0".equals(obj.get("status"))) {
                                    AdActivity.guanggaoTime = 120 * 1000;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        AdActivity.guanggaoTime = 120 * 1000;
                                    } else if (AppConfig.vacation == 1) {
                                        AdActivity.guanggaoTime = 60 * 1000;
                                    } else if (AppConfig.vacation == 2) {
                                        AdActivity.guanggaoTime = 30 * 1000;
                                    }
                                }
                            } else {
                                AppConfig.closeAd = data.getCloseAd() == 1;
                            }
                        }

                        proceedAfterDelay();
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (retryCount > 2) {
                            proceedAfterDelay();
                        } else {
                            retryCount += 1;
                            fetchAppConfig();
                        }
                    }
                });
    }

    /**
     * Runs after either config request. With no splash code id, closeAd is forced true, so
     * startAdFlow goes straight to the main screen.
     */
    private void proceedAfterDelay() {
        //未获取到广告位 id 时不展示广告
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.closeAd = true;
        }

        // Posted on delayHandler so onDestroy can cancel it. Without that, startAdFlow could run
        // after the activity is gone.
        delayHandler.postDelayed(this::startAdFlow, 500);
    }


    @Override
    protected void onDestroy() {
        // Drops the pending startAdFlow before teardown. It then clears any splash views still
        // attached to the container.
        delayHandler.removeCallbacksAndMessages(null);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
