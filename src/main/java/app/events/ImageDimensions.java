/*
 * Media filter subclass that holds a mutable width, height and sample size, each set from its
 * constructor argument.
 */
package app.events;

import com.zhihu.matisse.filter.Filter;

public class ImageDimensions extends Filter {
    public int width;
    public int height;
    public int sampleSize;

    public ImageDimensions(int avatarWidth, int avatarHeight, int sampleSize) {
        this.width = avatarWidth;
        this.height = avatarHeight;
        this.sampleSize = sampleSize;
    }
}
