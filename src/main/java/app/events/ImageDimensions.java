package app.events;

import c.m.a.m.a_2;

/**
 * Mutable holder for a width, a height and a sample size.
 */
public class ImageDimensions extends a_2 {
    public int width;
    public int height;
    public int sampleSize;

    public ImageDimensions(int avatarWidth, int avatarHeight, int sampleSize) {
        this.width = avatarWidth;
        this.height = avatarHeight;
        this.sampleSize = sampleSize;
    }
}
