package com.ixlarel.alsfw.zhaopian.ad;

/**
 * The personalised-ads notice: shown while ads are on, its choice kept across launches.
 */
public final class AppConfig2 {

    public static boolean opNoticeState() {
        return !AppConfig.closeAd;
    }

    public static boolean isNoticeOpen() {
        return AppConfig.sp().getBoolean("notice_open", true);
    }

    public static void setNoticeOpen(boolean open) {
        AppConfig.sp().putBoolean("notice_open", open);
    }
}
