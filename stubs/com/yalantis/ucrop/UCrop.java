// Small replacement of uCrop (not served): starts UCropActivity, which crops to the aspect ratio.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Keeps one Intent that of, withOptions and start fill in turn; unlike uCrop, whose options bundle
 * also carries colour and gesture settings, only the input, the output and the two ratio floats
 * reach UCropActivity.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    static final String EXTRA_INPUT = "ucrop.input";
    static final String EXTRA_OUTPUT = "ucrop.output";
    static final String EXTRA_RATIO_X = "ucrop.ratio_x";
    static final String EXTRA_RATIO_Y = "ucrop.ratio_y";

    private final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, destination);
        return crop;
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_RATIO_X, options.ratioX).putExtra(EXTRA_RATIO_Y, options.ratioY);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    // the crop has no screen, so gestures and colours are accepted and not used
    public static class Options {
        private float ratioX;
        private float ratioY;

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void withAspectRatio(float x, float y) {
            ratioX = x;
            ratioY = y;
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setActiveControlsWidgetColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }
    }
}
