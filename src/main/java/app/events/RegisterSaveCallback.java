/*
 * Parse save callback for registration that passes the stored view and the save outcome to the
 * fragment's onRegisterDone.
 */
package app.events;

import android.view.View;

import com.mellalix.control.RegisterFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

public final class RegisterSaveCallback implements SaveCallback {
    public final RegisterFragment fragment;
    public final View view;

    public RegisterSaveCallback(RegisterFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void done(ParseException parseException) {
        // The exception is null when the save succeeded.
        fragment.onRegisterDone(view, parseException);
    }
}
