/*
 * A singleton whose value is read from the channel string resource on every call through the
 * application instance, so App must already be created.
 */
package com.ixlarel.alsfw.zhaopian.loginAndVip.model;

import com.ixlarel.alsfw.zhaopian.App;
import com.ixlarel.alsfw.zhaopian.R;

/**
 * The app's distribution channel.
 */
public final class ChannelIdConfig {
    public static final ChannelIdConfig INSTANCE = new ChannelIdConfig();

    public String getValue() {
        return App.getInstance().getString(R.string.channel);
    }
}
