/*
 * Parse save callback that passes the stored context and the save outcome to the fragment's
 * showNoteSavedToast when the save finishes.
 */
package app.events;

import android.content.Context;

import com.mellalix.control.RegistroActividadesFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class ActivityCreationSaveCallback implements SaveCallback {
    public final RegistroActividadesFragment fragment;
    public final Context context;

    public ActivityCreationSaveCallback(RegistroActividadesFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void done(ParseException parseException) {
        // The exception is null on success; the fragment receives it either way and chooses what
        // to show.
        fragment.showNoteSavedToast(context, parseException);
    }
}
