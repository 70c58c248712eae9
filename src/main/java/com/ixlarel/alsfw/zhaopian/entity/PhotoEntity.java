package com.ixlarel.alsfw.zhaopian.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A saved photo: its file path, the size name and its width and height in px.
 */
public class PhotoEntity extends LitePalSupport {
    private String filePath;
    private String name;
    private int width;
    private int height;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
