// Stand-in for Umeng analytics' MobclickAgent (not served): analytics is not collected here.
package com.umeng.analytics;

public class MobclickAgent {

    public static void setPageCollectionMode(PageMode mode) {
    }

    public enum PageMode {
        AUTO
    }
}
