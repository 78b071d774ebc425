/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: written for this app
 * from its calls. Its picker lists the device's images from MediaStore, lets up to the maximum be
 * chosen and returns them under extra_result_selection.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    /**
     * Image types only, unlike Matisse, which also lists video types.
     */
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    public final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
