/*
 * Adds nothing to TextureView: both constructors pass straight to the superclass, so it measures
 * and draws as a plain TextureView.
 */
package com.ixlarel.alsfw.zhaopian.view.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview surface of the photograph screen.
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
