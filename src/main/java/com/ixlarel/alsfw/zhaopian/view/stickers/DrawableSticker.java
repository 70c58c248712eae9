/*
 * Keeps a drawable sized to its intrinsic bounds, plus two matrices: the placement StickerView
 * gives it and the current one that drags change. resetMatrix copies the placement back into the
 * current one.
 */
package com.ixlarel.alsfw.zhaopian.view.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView through its own matrix.
 */
public class DrawableSticker {
    private final Matrix matrix = new Matrix();
    private final Matrix initMatrix = new Matrix();
    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        setDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void resetMatrix() {
        matrix.set(initMatrix);
    }

    void place(Matrix placement) {
        initMatrix.set(placement);
        matrix.set(placement);
    }

    boolean contains(float x, float y) {
        // The bounds are mapped through the matrix to an axis-aligned box, so any rotation in the
        // matrix widens the hit area to the enclosing rectangle.
        RectF rect = new RectF(drawable.getBounds());
        matrix.mapRect(rect);
        return rect.contains(x, y);
    }

    void draw(Canvas canvas) {
        // save and restore keep the sticker's matrix off the canvas for whatever draws next.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}
