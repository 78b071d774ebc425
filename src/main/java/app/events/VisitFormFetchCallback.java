/*
 * Parse get callback that passes the target text view with the fetched object or error to the
 * form's onClienteLoaded.
 */
package app.events;

import android.widget.TextView;

import com.mellalix.control.FormularioVisita;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class VisitFormFetchCallback implements GetCallback {
    public final FormularioVisita form;
    public final TextView textView;

    public VisitFormFetchCallback(FormularioVisita form, TextView textView) {
        this.form = form;
        this.textView = textView;
    }

    public final void done(ParseObject parseObject, ParseException parseException) {
        form.onClienteLoaded(textView, parseObject, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Casts the untyped arguments and delegates to the typed overload; null results pass
        // through as null.
        done((ParseObject) result, (ParseException) error);
    }
}
