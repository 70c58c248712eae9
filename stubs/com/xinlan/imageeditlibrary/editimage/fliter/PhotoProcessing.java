// Small replacement of PhotoProcessing (native library, not served): skin smoothing and whitening in Java.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class PhotoProcessing {

    /**
     * Works in place on an ARGB_8888 bitmap, also an immutable one, through its pixel buffer (bytes
     * R, G, B, A, premultiplied). Smoothing blends each pixel with a box blur around it, the more
     * the higher smoothLevel; whitening lifts each channel with a log curve of base whiteLevel + 1.
     */
    public static void handleSmoothAndWhiteSkin(Bitmap bitmap, int smoothLevel, int whiteLevel) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] px = buffer.array();
        if (smoothLevel > 0) {
            int r = Math.max(1, Math.min(w, h) / 80);
            float strength = smoothLevel / (smoothLevel + 100f);
            int[] rows = new int[w * h];
            int[] sums = new int[Math.max(w, h) + 1];
            for (int c = 0; c < 3; c++) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        sums[x + 1] = sums[x] + (px[(y * w + x) * 4 + c] & 255);
                    }
                    for (int x = 0; x < w; x++) {
                        int lo = Math.max(0, x - r), hi = Math.min(w, x + r + 1);
                        rows[y * w + x] = (sums[hi] - sums[lo]) / (hi - lo);
                    }
                }
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        sums[y + 1] = sums[y] + rows[y * w + x];
                    }
                    for (int y = 0; y < h; y++) {
                        int lo = Math.max(0, y - r), hi = Math.min(h, y + r + 1);
                        int i = (y * w + x) * 4 + c;
                        float blur = (sums[hi] - sums[lo]) / (float) (hi - lo);
                        px[i] = (byte) Math.round((px[i] & 255) * (1 - strength) + blur * strength);
                    }
                }
            }
        }
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = whiteLevel > 0
                    ? (int) Math.round(255 * Math.log(1 + v / 255.0 * whiteLevel) / Math.log(whiteLevel + 1)) : v;
        }
        for (int i = 0; i < px.length; i += 4) {
            int alpha = px[i + 3] & 255;
            for (int c = 0; c < 3; c++) {
                px[i + c] = (byte) Math.min(curve[px[i + c] & 255], alpha);
            }
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
