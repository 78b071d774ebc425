/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: written for this app
 * from its calls. Its picker lists the device's images from MediaStore, lets up to the maximum be
 * chosen and returns them under extra_result_selection.
 */
package com.zhihu.matisse.internal.entity;

/** Where photos taken from the picker would be stored. */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
