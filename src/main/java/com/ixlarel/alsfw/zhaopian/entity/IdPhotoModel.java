/*
 * Holds the fields of one spec behind plain getters and setters. LitePalSupport gives the model
 * row persistence, and Parcelable lets it travel in intent extras, as SearchResultActivity does.
 * writeToParcel and CREATOR must use the same field order: title, printing width and height,
 * electronic width and height, then type.
 */
package com.ixlarel.alsfw.zhaopian.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * One ID photo size: its title, print size in mm, electronic size in px and the type it is listed
 * under. Filled by Gson from the bundled json, saved as a row and passed between screens.
 */
public class IdPhotoModel extends LitePalSupport implements Parcelable {
    /**
     * Reads the values back in exactly the order writeToParcel wrote them; if one side changes
     * order, the ints land in the wrong fields, for example a width read as a height.
     */
    public static final Creator<IdPhotoModel> CREATOR = new Creator<IdPhotoModel>() {
        @Override
        public IdPhotoModel createFromParcel(Parcel in) {
            // Only the six fields travel, so anything LitePalSupport holds is not written, and the
            // copy starts with LitePalSupport's defaults.
            IdPhotoModel model = new IdPhotoModel();
            model.title = in.readString();
            model.printingWidth = in.readInt();
            model.printingHeight = in.readInt();
            model.electronicWidth = in.readInt();
            model.electronicHeight = in.readInt();
            model.type = in.readInt();
            return model;
        }

        @Override
        public IdPhotoModel[] newArray(int size) {
            return new IdPhotoModel[size];
        }
    };

    private String title;
    private int printingWidth;
    private int printingHeight;
    private int electronicWidth;
    private int electronicHeight;
    private int type;

    /**
     * CREATOR builds each copy through this no-argument constructor.
     */
    public IdPhotoModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrintingWidth() {
        return printingWidth;
    }

    public void setPrintingWidth(int printingWidth) {
        this.printingWidth = printingWidth;
    }

    public int getPrintingHeight() {
        return printingHeight;
    }

    public void setPrintingHeight(int printingHeight) {
        this.printingHeight = printingHeight;
    }

    public int getElectronicWidth() {
        return electronicWidth;
    }

    public void setElectronicWidth(int electronicWidth) {
        this.electronicWidth = electronicWidth;
    }

    public int getElectronicHeight() {
        return electronicHeight;
    }

    public void setElectronicHeight(int electronicHeight) {
        this.electronicHeight = electronicHeight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null title, and readString then returns null, so an untitled model
        // survives the round trip.
        dest.writeString(title);
        dest.writeInt(printingWidth);
        dest.writeInt(printingHeight);
        dest.writeInt(electronicWidth);
        dest.writeInt(electronicHeight);
        dest.writeInt(type);
    }
}
