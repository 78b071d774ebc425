/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: written for this app
 * from its calls. Its picker lists the device's images from MediaStore, lets up to the maximum be
 * chosen and returns them under extra_result_selection.
 */
package com.zhihu.matisse;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.Set;

/** Where a picker starts from: an activity, or a fragment that receives the result. */
public final class Matisse {
    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    /**
     * mediaTypeExclusive is ignored in this stub.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }
}
