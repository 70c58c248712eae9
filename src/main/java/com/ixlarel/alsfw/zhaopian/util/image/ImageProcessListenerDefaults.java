package com.ixlarel.alsfw.zhaopian.util.image;

import android.util.Log;

/**
 * What every listener does on a failure before its own handling.
 */
public final class ImageProcessListenerDefaults {

    public static void onFail(ImageProcessListener listener, String msg) {
        Log.w("ImageProcessor", "processing failed: " + msg);
    }
}
