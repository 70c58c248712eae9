/*
 * A plain holder for one undo entry. Only the field that matches eventType carries meaning; for
 * example, a type-1 entry uses drawableSticker, while bgColor and whiteInt keep their defaults
 * unless they are set.
 */
package com.ixlarel.alsfw.zhaopian.entity;

import com.ixlarel.alsfw.zhaopian.view.stickers.DrawableSticker;

/**
 * One step of the edit history. eventType 0 is a background color, 1 a sticker and 2 a whitening
 * level.
 */
public class StackBean {
    private int eventType;
    private int bgColor;
    private int whiteInt;
    /**
     * Holds the sticker by reference, so later changes to that sticker show in the history entry.
     */
    private DrawableSticker drawableSticker;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getWhiteInt() {
        return whiteInt;
    }

    public void setWhiteInt(int whiteInt) {
        this.whiteInt = whiteInt;
    }

    public DrawableSticker getDrawableSticker() {
        return drawableSticker;
    }

    public void setDrawableSticker(DrawableSticker drawableSticker) {
        this.drawableSticker = drawableSticker;
    }
}
