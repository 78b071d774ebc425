/*
 * Parse save callback that passes the stored context and the save outcome to the fragment's
 * showNoteSavedToastFromDialog.
 */
package app.events;

import android.content.Context;

import com.mellalix.control.RegistroActividadesFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class RegistrationSaveCallback implements SaveCallback {
    public final RegistroActividadesFragment fragment;
    public final Context context;

    public RegistrationSaveCallback(RegistroActividadesFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void done(ParseException parseException) {
        // Apart from this call to the dialog variant, it does the same as
        // ActivityCreationSaveCallback.
        fragment.showNoteSavedToastFromDialog(context, parseException);
    }
}
