/*
 * Binds LauncherActivity's splash container: the constructor finds R.id.splash_container in the
 * given view and assigns it to mSplashContainer as a FrameLayout, and unbind does nothing.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlarel.alsfw.zhaopian.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity obj, View view) {
        super();
        obj.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {

    }
}
