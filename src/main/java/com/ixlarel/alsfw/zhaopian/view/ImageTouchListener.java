/*
 * On each touch event it copies the view's current image matrix, changes it by the finger movement
 * and sets it back, so every change builds on the last one. A single finger drags until a second
 * finger lands. From then on, moves only scale, and zooming stays on until the next first-finger
 * down, so lifting one finger of a pinch does not start a drag. inParentCentre replaces the matrix
 * with a fit-and-centre one.
 */
package com.ixlarel.alsfw.zhaopian.view;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags an ImageView's image with one finger and pinch-zooms it with two, through its image matrix.
 * The image stays as the view shows it (its scale type) until the first touch or inParentCentre().
 */
public class ImageTouchListener implements View.OnTouchListener {
    private final ImageView imageView;
    private boolean zooming;
    private float lastX;
    private float lastY;
    private float lastDistance;

    public ImageTouchListener(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch goes on from the matrix the scale type drew with.
                useMatrix(matrix);
                zooming = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    if (lastDistance > 0) {
                        // The scale is the ratio of the new finger gap to the last one, taken
                        // around the fingers' midpoint: a gap going from 100 to 120 px enlarges by
                        // 1.2. The guard skips a zero gap so it never divides by it.
                        float scale = d / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = d;
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                imageView.setImageMatrix(matrix);
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and pointer events coming to this listener.
        return true;
    }

    public void inParentCentre() {
        Drawable drawable = imageView.getDrawable();
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        if (drawable == null || vw == 0 || vh == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Fits the whole drawable inside the view: a 500x500 drawable in a 1000x800 view gets
        // scale min(2, 1.6) = 1.6, so it becomes 800x800 and then moves by (200, 0) to centre it.
        float scale = Math.min((float) vw / dw, (float) vh / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        useMatrix(matrix);
    }

    private void useMatrix(Matrix matrix) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
