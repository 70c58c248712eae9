package com.ixlarel.alsfw.zhaopian.ad;

import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;
import com.ixlarel.alsfw.zhaopian.util.SpUtils;

/**
 * Ad and config settings. The config key and splash code id are settings kept in the "app_config"
 * preferences; the values the server sends for the app are stored there too. The personalised-ads
 * notice is shown while ads are on, its choice kept across launches.
 */
public final class AppConfig {
    public static boolean closeAd;
    public static int vacation;
    public static boolean isVip;

    private static SpUtils sp() {
        return new SpUtils(App.getInstance(), "app_config");
    }

    public static String getConfigKey() {
        return sp().getString("config_key", "1");
    }

    public static String getSplashCodeId() {
        return sp().getString("splash_code_id", App.getInstance().getString(R.string.splash_code_id));
    }

    public static void setAppName(String appName) {
        sp().putString("appName", appName);
    }

    public static void setHuawei(String value) {
        sp().putString("huawei", value);
    }

    public static void setVivo(String value) {
        sp().putString("vivo", value);
    }

    public static void setXiaomi(String value) {
        sp().putString("xiaomi", value);
    }

    public static void setOppo(String value) {
        sp().putString("oppo", value);
    }

    public static boolean opNoticeState() {
        return !closeAd;
    }

    public static boolean isNoticeOpen() {
        return sp().getBoolean("notice_open", true);
    }

    public static void setNoticeOpen(boolean open) {
        sp().putBoolean("notice_open", open);
    }
}
