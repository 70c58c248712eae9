// Small replacement of the media picker (not served): what to pick.
package com.doris.media.picker.model;

public class MediaPickerParameter {
    private int requestCode;

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
