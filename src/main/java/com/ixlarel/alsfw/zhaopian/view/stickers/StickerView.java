/*
 * Holds stickers in drawing order, with the last on top, and draws them in onDraw or onto a new
 * bitmap. A touch down picks the topmost sticker under the finger as the current one. Later moves
 * drag it by the distance since the previous event unless the view is locked. Every event is then
 * passed to an optional listener. A sticker added before the view has a width keeps an identity
 * placement.
 */
package com.ixlarel.alsfw.zhaopian.view.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of stickers over the photo: they can be added, dragged, replaced, removed and drawn to a bitmap.
 */
public class StickerView extends View {
    private final List<DrawableSticker> stickers = new ArrayList<>();
    /**
     * The sticker picked by the latest touch down, or null when that touch hit none or the sticker
     * was removed since.
     */
    private DrawableSticker currentSticker;
    private boolean locked;
    private float lastX;
    private float lastY;
    private MyOnTouchListener myOnTouchListener;

    public interface MyOnTouchListener {
        void onTouch(MotionEvent event);
    }

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fits the sticker to the view's width and sets it on the bottom edge. */
    public void addSticker(DrawableSticker sticker) {
        Matrix placement = new Matrix();
        if (getWidth() > 0) {
            Rect bounds = sticker.getDrawable().getBounds();
            // For example, a 540x270 drawable in a 1080x1920 view is scaled by 2 to 1080x540 and
            // moved to x 0, y 1920 - 540 = 1380, so it spans the full width on the bottom edge.
            float scale = (float) getWidth() / bounds.width();
            placement.setScale(scale, scale);
            placement.postTranslate((getWidth() - bounds.width() * scale) / 2, getHeight() - bounds.height() * scale);
        }
        sticker.place(placement);
        stickers.add(sticker);
        invalidate();
    }

    public boolean remove(DrawableSticker sticker) {
        if (sticker == currentSticker) {
            currentSticker = null;
        }
        boolean removed = stickers.remove(sticker);
        invalidate();
        return removed;
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    public void updateStickerByIndex(int index, Drawable drawable) {
        if (index < stickers.size()) {
            // Only the drawable and its bounds change; the sticker's matrix stays, so the new
            // picture keeps the old position and scale.
            stickers.get(index).setDrawable(drawable);
            invalidate();
        }
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Bitmap createBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            // A view not yet laid out falls back to the first sticker's natural size, which needs
            // at least one sticker.
            Rect bounds = stickers.get(0).getDrawable().getBounds();
            width = bounds.width();
            height = bounds.height();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    public DrawableSticker getCurrentSticker() {
        return currentSticker;
    }

    public void setMyOnTouchListener(MyOnTouchListener listener) {
        myOnTouchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            currentSticker = null;
            // Searching from the end finds the sticker drawn last, the one on top.
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (stickers.get(i).contains(x, y)) {
                    currentSticker = stickers.get(i);
                    break;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && currentSticker != null && !locked) {
            currentSticker.getMatrix().postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        // These are updated on every event, including the down, so each move's delta is measured
        // from the previous event.
        lastX = x;
        lastY = y;
        // Called after the pick, so the listener sees this touch's current sticker.
        if (myOnTouchListener != null) {
            myOnTouchListener.onTouch(event);
        }
        return true;
    }
}
