package com.ixlarel.alsfw.zhaopian.entity;

/**
 * One tab of ID photo types: the type number and its display name.
 */
public class IdPhotoModelType {
    private final int typeId;
    private final String typeName;

    public IdPhotoModelType(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
