/*
 * Shows one legal or purchase document in a web view, chosen by the "type" intent extra. Type 0 is
 * the privacy policy, fetched from the server with a bundled asset as fallback. Type 2 is the
 * purchase notice, and any other value is the user agreement. After every page load, onPageLoaded
 * calls JavaScript functions in the page to fill in the company name, app name and optional
 * sections. Callers start it through Companion.startWithType or launch, which put the type into
 * the intent.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.ViewId;
import com.ixlarel.alsfw.zhaopian.ad.AppConfig;
import com.ixlarel.alsfw.zhaopian.base.BaseActivity;
import com.ixlarel.alsfw.zhaopian.loginAndVip.model.ChannelIdConfig;
import com.ixlarel.alsfw.zhaopian.loginAndVip.model.PolicyInfoModel;
import com.ixlarel.alsfw.zhaopian.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class PrivacyActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Posts the package id and channel id to the policy endpoint, with the request bound to this
     * activity's lifecycle through RxLife. The result picks either a server page or the bundled
     * privacy asset.
     */
    private final void loadPolicyInfo() {
        showLoadingDialog("加载中...");
        RxHttpFormParam formParam = RxHttp.postForm("api/getPolicyInfo");
        formParam.add("umengid", "com.ixlarel.alsfw.zhaopian");
        formParam.add("channelId", ChannelIdConfig.INSTANCE.getValue());
        formParam.asParser(new PolicyInfoParser()).to(RxLife.to(this)).subscribe(new io.reactivex.rxjava3.observers.DefaultObserver<PolicyInfoModel>() {
            @Override
            public void onComplete() {
                // Only onComplete and onError hide the loading dialog; onNext only chooses the
                // page.
                PrivacyActivity.this.hideLoading();
                System.out.println("onComplete");
            }

            @Override
            public void onNext(PolicyInfoModel policyInfoModel) {
                System.out.println("onNext: " + policyInfoModel);
                // Code 200 loads the server URL plus "m/" plus the returned page path. Any other
                // code falls back to the bundled privacy policy.
                if (policyInfoModel.getCode() == 200) {
                    ((ProgressWebView) findCachedView(ViewId.web_view)).loadUrl(App.getInstance().getServerUrl() + "m/" + policyInfoModel.getObj().getPageUrl());
                } else {
                    ((ProgressWebView) findCachedView(ViewId.web_view)).loadUrl("file:///android_asset/privacy_policy.html");
                }
            }

            @Override
            public void onError(Throwable th) {
                PrivacyActivity.this.hideLoading();
                th.printStackTrace();
                System.out.println("onError: " + Unit.INSTANCE);
                ((ProgressWebView) findCachedView(ViewId.web_view)).loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    /**
     * Only non-null lookups are cached; missing ids hit findViewById each time.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        if (findViewById == null) {
            return null;
        }
        map.put(id, findViewById);
        return findViewById;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewId.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.onBackClick(PrivacyActivity.this, view);
            }
        });
        // A missing extra defaults to 0, which selects the server-backed privacy policy.
        int type = getIntent().getIntExtra("type", 0);
        ((ProgressWebView) findCachedView(ViewId.web_view)).getSettings().setDefaultTextEncodingName("UTF-8");
        ((ProgressWebView) findCachedView(ViewId.web_view)).setOnPageFinishedListener(() -> PrivacyActivity.onPageLoaded(PrivacyActivity.this, type));
        if (type != 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewId.topbar);
            // Any nonzero type other than 2 shows the user agreement, for example 1 or 5.
            if (type != 2) {
                topBar.setTitle("用户协议");
                ((ProgressWebView) findCachedView(ViewId.web_view)).loadUrl("file:///android_asset/user_agreement.html");
                return;
            }
            topBar.setTitle("购买须知");
            ((ProgressWebView) findCachedView(ViewId.web_view)).loadUrl("file:///android_asset/vip.html");
            return;
        }
        ((QMUITopBarLayout) findCachedView(ViewId.topbar)).setTitle("隐私政策");
        loadPolicyInfo();
    }

    private static final void onBackClick(PrivacyActivity privacyActivity, View view) {
        privacyActivity.finish();
    }

    /**
     * The resource strings are placed inside single-quoted JavaScript literals, and the callback
     * results are ignored. The VIP text is added only for type 2, and the ad notice only when
     * AppConfig.opNoticeState() is true.
     */
    private static final void onPageLoaded(PrivacyActivity privacyActivity, int type) {
        ((ProgressWebView) privacyActivity.findCachedView(ViewId.web_view)).evaluateJavascript("setCompany('" + privacyActivity.getString(R.string.companyname) + "')", value -> {
        });
        ((ProgressWebView) privacyActivity.findCachedView(ViewId.web_view)).evaluateJavascript("textModify('" + privacyActivity.getString(R.string.app_name) + "')", value -> {
        });
        if (type == 2) {
            ((ProgressWebView) privacyActivity.findCachedView(ViewId.web_view)).evaluateJavascript("setVipContent('证件照制作、抠图换底色、证件照裁剪、改文件大小、无广告打扰')", value -> {
            });
        }
        if (AppConfig.opNoticeState()) {
            ((ProgressWebView) privacyActivity.findCachedView(ViewId.web_view)).evaluateJavascript("setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')", value -> {
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startWithType(Context context, int type) {
            // A null context is skipped without error. Otherwise the type goes into the "type"
            // extra that init reads.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(type))});
            }
        }
    }

    /**
     * Static shortcut that does the same as Companion.startWithType.
     */
    public static final void launch(Context context, int type) {
        Companion.startWithType(context, type);
    }
}
