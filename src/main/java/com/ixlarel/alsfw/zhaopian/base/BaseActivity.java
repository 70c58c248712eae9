/*
 * Runs the shared screen setup in a fixed order: layout, view binding, status-bar mode, then the
 * subclass's init(), so init can already use bound views. The activity holds at most one loading
 * dialog, because showing a new one dismisses the old one first. Several public methods are
 * aliases that only forward to showLoading, hideLoading, showError or showBanner. A banner is
 * requested only when ads are on, the user is not a VIP and the ad SDK reports a successful init.
 */
package com.ixlarel.alsfw.zhaopian.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ad.AdSdkManager;
import com.ixlarel.alsfw.zhaopian.ad.AppConfig;
import com.ixlarel.alsfw.zhaopian.ad.ScreenUtils;
import com.ixlarel.alsfw.zhaopian.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout from getLayoutId(), binds ButterKnife views, then calls
 * init(). Holds the loading dialog, the tips, the banner ad and the pay dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both fields are set to this in onCreate and are null before it runs.
     */
    protected Context mContext;
    protected Activity mActivity;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        // Binding must come after setContentView, because the views it looks up exist only once
        // the layout is inflated.
        ButterKnife.bind(this);
        // By default this picks light mode, which gives dark status-bar text; a screen that
        // returns false gets light text instead.
        if (isStatusTextDark()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        init();
    }

    protected boolean isStatusTextDark() {
        return true;
    }

    /**
     * Called by a screen once what it waited for is ready; nothing happens here by default.
     */
    protected void onLoadReady() {
    }

    /**
     * Back presses go through doOnBackPressed, so a subclass overrides that hook, and the default
     * still calls the platform behaviour.
     */
    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    public void showLoading(String msg) {
        // Dismissing first means a second call replaces the dialog instead of leaving the earlier
        // one on screen with no reference to it.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void showProgress(String msg) {
        showLoading(msg);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference makes repeated hide calls, and the aliases that forward to
            // them, do nothing.
            loadingDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showError(View topBar, String msg) {
        showTip(topBar, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    public void showErrorTip(View topBar, String msg) {
        showError(topBar, msg);
    }

    public void showNormalTip(View topBar, String msg) {
        showTip(topBar, msg, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    private void showTip(View topBar, String msg, int iconType) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        tip.show();
        // The view only supplies the message queue for the delayed dismiss after 1500 ms, so the
        // tip closes on its own; the view should be attached for the post to run.
        topBar.postDelayed(tip::dismiss, 1500);
    }

    /**
     * Lets the container take the status bar's inset.
     */
    public void adjustForStatusBar(FrameLayout container) {
        container.setFitsSystemWindows(true);
        container.requestApplyInsets();
    }

    /**
     * Shows a banner in the container, or hides it when ads are off or the ad SDK is not started.
     */
    public void showBanner(FrameLayout container) {
        // The container is hidden and no request is made in any of the three cases.
        if (AppConfig.closeAd || AppConfig.isVip || !TTAdSdk.isInitSuccess()) {
            container.setVisibility(View.GONE);
            return;
        }
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(getString(R.string.banner_code_id))
                .setExpressViewAcceptedSize(ScreenUtils.getScreenWidthDp(this), 50)
                .build();
        AdSdkManager.getAdManager().createAdNative(this).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container's views and visibility as they were.
                if (ads.isEmpty()) {
                    return;
                }
                // Old views are removed so that a repeated call does not stack banners; only the
                // first ad is shown and rendered.
                container.removeAllViews();
                container.addView(ads.get(0).getExpressAdView());
                container.setVisibility(View.VISIBLE);
                ads.get(0).render();
            }
        });
    }

    public void showBannerAd(FrameLayout container) {
        showBanner(container);
    }

    public void loadAd(FrameLayout container) {
        showBanner(container);
    }

    public void attachAdContainer(FrameLayout container) {
        showBanner(container);
    }

    public void showPayDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("开通会员")
                .setMessage("保存证件照需要开通会员")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("去开通", (dialog, index) -> {
                    dialog.dismiss();
                    startActivity(new Intent(this, VipActivity.class));
                })
                .show();
    }
}
