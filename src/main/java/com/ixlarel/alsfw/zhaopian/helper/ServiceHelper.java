package com.ixlarel.alsfw.zhaopian.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixlarel.alsfw.zhaopian.App;

public final class ServiceHelper {

    /**
     * Opens the online service page of the server in the system browser.
     */
    public static void openOnlineService(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.getInstance().getServerUrl() + "m/service.html")));
    }
}
