/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: written for this app
 * from its calls. Its picker lists the device's images from MediaStore, lets up to the maximum be
 * chosen and returns them under extra_result_selection.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;

/** The device's images of the chosen types, a checkbox each; the button returns the checked ones. */
public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    public final ArrayList<Uri> selected = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectionSpec spec = SelectionSpec.getInstance();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button apply = new Button(this);
        apply.setText(android.R.string.ok);
        apply.setOnClickListener(view -> apply());
        list.addView(apply);
        // Rows are plain checkboxes with file names here, unlike the thumbnail grid and album list
        // in Matisse.
        try (Cursor images = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            while (images != null && images.moveToNext()) {
                if (!isWanted(spec, images.getString(2))) {
                    continue;
                }
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0));
                String name = images.getString(1);
                CheckBox row = new CheckBox(this);
                row.setText(name);
                row.setOnCheckedChangeListener((box, checked) -> {
                    // A check past the maximum is undone without any message in this stub, unlike
                    // Matisse, which tells the user.
                    if (checked && selected.size() >= spec.maxSelectable) {
                        box.setChecked(false);
                    } else if (checked) {
                        selected.add(uri);
                        // The path list holds the display name here, unlike Matisse, whose path
                        // list holds each image's file path.
                        paths.add(name);
                    } else {
                        paths.remove(selected.indexOf(uri));
                        selected.remove(uri);
                    }
                });
                list.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private static boolean isWanted(SelectionSpec spec, String mimeType) {
        for (MimeType type : spec.mimeTypes) {
            if (type.mimeTypeName.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    private void apply() {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.onSelectedListener != null) {
            // Called once on apply with the final choice, unlike Matisse, which calls the listener
            // each time the selection changes.
            spec.onSelectedListener.onSelected(selected, paths);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selected);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }
}
