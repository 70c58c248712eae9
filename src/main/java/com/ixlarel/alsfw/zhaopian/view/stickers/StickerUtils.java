package com.ixlarel.alsfw.zhaopian.view.stickers;

import androidx.core.content.ContextCompat;

/**
 * Adds a sticker made from a drawable resource to a StickerView.
 */
public class StickerUtils {

    public interface OnStickerAddedListener {
        void onAdded(DrawableSticker sticker);
    }

    public static void addSticker(StickerView view, int drawableRes, OnStickerAddedListener listener) {
        DrawableSticker sticker = new DrawableSticker(ContextCompat.getDrawable(view.getContext(), drawableRes));
        view.addSticker(sticker);
        listener.onAdded(sticker);
    }
}
