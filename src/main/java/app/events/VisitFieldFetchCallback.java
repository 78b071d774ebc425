/*
 * Parse get callback that passes the target edit field with the fetched object or error to the
 * form's onNotaLoaded.
 */
package app.events;

import android.widget.EditText;

import com.mellalix.control.FormularioVisita;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class VisitFieldFetchCallback implements GetCallback {
    public final FormularioVisita form;
    public final EditText field;

    public VisitFieldFetchCallback(FormularioVisita form, EditText field) {
        this.form = form;
        this.field = field;
    }

    public final void done(ParseObject parseObject, ParseException parseException) {
        form.onNotaLoaded(field, parseObject, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Casts the untyped arguments and delegates to the typed overload; null results pass
        // through as null.
        done((ParseObject) result, (ParseException) error);
    }
}
