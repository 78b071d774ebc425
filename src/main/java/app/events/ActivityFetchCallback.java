/*
 * Parse get callback that holds a fragment, an edit field and a context, and hands them with the
 * fetched object or error to the fragment's saveNote.
 */
package app.events;

import android.content.Context;
import android.widget.EditText;

import com.mellalix.control.RegistroActividadesFragment;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class ActivityFetchCallback implements GetCallback {
    public final RegistroActividadesFragment fragment;
    public final EditText editText;
    public final Context context;

    public ActivityFetchCallback(RegistroActividadesFragment fragment, EditText editText, Context context) {
        this.fragment = fragment;
        this.editText = editText;
        this.context = context;
    }

    public final void handleResult(ParseObject parseObject, ParseException parseException) {
        fragment.saveNote(editText, context, parseObject, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // The untyped arguments are cast to ParseObject and ParseException and routed to
        // handleResult; null in either one passes through the cast as null.
        handleResult((ParseObject) result, (ParseException) error);
    }
}
