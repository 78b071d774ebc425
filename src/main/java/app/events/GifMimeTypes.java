/*
 * A set of mime types that starts out holding only the GIF type.
 */
package app.events;

import com.zhihu.matisse.MimeType;

import java.util.HashSet;

public class GifMimeTypes extends HashSet<MimeType> {
    public GifMimeTypes(final ImageDimensions avatarDims) {
        this.add(MimeType.GIF);
    }
}
