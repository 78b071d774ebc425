/*
 * Parse get callback that passes the rutero captured at construction, along with the fetched
 * object or error, to the form's onRuteroQueried.
 */
package app.events;

import com.mellalix.control.FormularioVisita;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class VisitObjectCallback implements GetCallback {
    public final FormularioVisita form;
    public final ParseObject rutero;

    public VisitObjectCallback(FormularioVisita form, ParseObject rutero) {
        this.form = form;
        this.rutero = rutero;
    }

    public final void done(ParseObject parseObject, ParseException parseException) {
        form.onRuteroQueried(rutero, parseObject, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Casts the untyped arguments and delegates to the typed overload.
        done((ParseObject) result, (ParseException) error);
    }
}
