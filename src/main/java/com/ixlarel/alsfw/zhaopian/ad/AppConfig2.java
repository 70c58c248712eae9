package com.ixlarel.alsfw.zhaopian.ad;

import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.util.SpUtils;

/**
 * The personalised-ads notice: shown while ads are on, its choice kept across launches.
 */
public final class AppConfig2 {

    public static boolean opNoticeState() {
        return !AppConfig.closeAd;
    }

    public static boolean isNoticeOpen() {
        return new SpUtils(App.getInstance(), "app_config").getBoolean("notice_open", true);
    }

    public static void setNoticeOpen(boolean open) {
        new SpUtils(App.getInstance(), "app_config").putBoolean("notice_open", open);
    }
}
