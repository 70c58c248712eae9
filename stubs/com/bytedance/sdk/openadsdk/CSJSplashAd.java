// Stand-in for the bytedance ad SDK (ad service): a blank splash that closes on a click or after 3 s.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private View view;
    private boolean closed;

    public void showSplashView(ViewGroup container) {
        view = new View(container.getContext());
        view.setBackgroundColor(0xFFF5F5F5);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // posted, because the listener is set right after this call
        handler.post(() -> {
            listener.onSplashAdShow(this);
            view.setOnClickListener(v -> {
                listener.onSplashAdClick(this);
                close();
            });
            handler.postDelayed(this::close, 3000);
        });
    }

    // closes once, and not after the container has dropped the view
    private void close() {
        if (closed || view.getParent() == null) {
            return;
        }
        closed = true;
        listener.onSplashAdClose(this, 1);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
