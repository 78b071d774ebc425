/*
 * Save callback for one photo upload. It reports that file and the outcome to the adapter's
 * onFileSaved, which counts the finished uploads.
 */
package app.events;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

public final class PhotoUploadCallback implements SaveCallback {
    public final PhotoAdapter adapter;
    public final ParseFile file;

    public PhotoUploadCallback(PhotoAdapter adapter, ParseFile file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void done(ParseException parseException) {
        // The captured file identifies which upload finished, because the exception alone does
        // not.
        adapter.onFileSaved(file, parseException);
    }
}
