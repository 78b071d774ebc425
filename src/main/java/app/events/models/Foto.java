package app.events.models;

import android.net.Uri;

/**
 * A photo picked for a visit, by its content address.
 */
public class Foto {
    public final Uri uri;

    public Foto(Uri uri) {
        this.uri = uri;
    }
}
