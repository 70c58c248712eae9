// Stand-in for Umeng's UMConfigure (analytics service): the served common jar's class has no stack
// map frames, so a JVM cannot load it; init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
