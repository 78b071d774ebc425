package app.events;

import c.m.a.b_2;

import java.util.HashSet;

/**
 * Set whose only entry at creation is the GIF type.
 */
public class GifMimeTypes extends HashSet<b_2> {
    public GifMimeTypes(final ImageDimensions avatarDims) {
        this.add(b_2.GIF);
    }
}
