/*
 * Serves files as media-store image rows. query returns one row per file in images, with the list
 * index as _ID, the file name and image/png. openFile opens, read-only, the file whose index is
 * the URI's last path segment. A row's _ID and the URI opened later therefore refer to the same
 * list position, so the list must not be reordered between the query and the read. Insert, delete
 * and update change nothing.
 */
package com.mellalix.control;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's images, as the media store serves them to the picker: PNG files of the test's. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Positions are the IDs; removing an earlier file shifts every later file's ID.
     */
    final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE});
        for (int i = 0; i < images.size(); i++) {
            cursor.addRow(new Object[]{i, images.get(i).getName(), "image/png"});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A non-numeric last segment throws NumberFormatException, and an index beyond the list
        // throws IndexOutOfBoundsException.
        return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment())),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
