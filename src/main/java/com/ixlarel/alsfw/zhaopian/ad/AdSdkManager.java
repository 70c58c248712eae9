/*
 * Starts the ad SDK with the application and its app-name string, reporting to the caller's
 * callback, and returns the SDK's ad manager, which BaseActivity uses to load banners.
 */
package com.ixlarel.alsfw.zhaopian.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;

public final class AdSdkManager {

    public static void initSdk(TTAdSdk.InitCallback callback) {
        App app = App.getInstance();
        TTAdSdk.init(app, new TTAdConfig.Builder().appName(app.getString(R.string.app_name)).build(), callback);
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
