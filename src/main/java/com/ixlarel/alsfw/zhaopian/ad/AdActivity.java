package com.ixlarel.alsfw.zhaopian.ad;

import com.ixlarel.alsfw.zhaopian.base.BaseActivity;

/**
 * Base of the screens that show ads; holds the ad timers that the launch resets and configures.
 */
public abstract class AdActivity extends BaseActivity {
    public static long lastAdTime;
    public static long freeUseTime;
    public static long guanggaoTime;
}
