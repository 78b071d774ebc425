/*
 * Holds one picked photo and its upload state: uri is fixed, while file and progress are filled in
 * as the upload runs.
 */
package app.events.models;

import android.net.Uri;

import com.parse.ParseFile;

/**
 * A photo picked for a visit, by its content address.
 */
public class Foto {
    public final Uri uri;
    /** The file uploaded for it, set when its upload starts. */
    public ParseFile file;
    /** The upload's last progress report, 0 to 100. */
    public Integer progress;

    public Foto(Uri uri) {
        this.uri = uri;
    }
}
