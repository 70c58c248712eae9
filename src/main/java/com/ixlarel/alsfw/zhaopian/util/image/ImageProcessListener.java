package com.ixlarel.alsfw.zhaopian.util.image;

public interface ImageProcessListener {
    /**
     * @param result the processed image, base64 encoded
     */
    void onSuccess(String result);

    void onFail(String msg);
}
