/*
 * Parse save callback bound to one object; when that object's save finishes, the fragment's
 * onClientVisitUpdated receives the object and the outcome.
 */
package app.events;

import com.mellalix.control.RegistroActividadesFragment;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public final class ObjectSaveCallback implements SaveCallback {
    public final RegistroActividadesFragment fragment;
    public final ParseObject parseObject;

    public ObjectSaveCallback(RegistroActividadesFragment fragment, ParseObject parseObject) {
        this.fragment = fragment;
        this.parseObject = parseObject;
    }

    @Override
    public final void done(ParseException parseException) {
        // SaveCallback reports only an exception, so the object captured at construction is what
        // tells the fragment which visit was saved.
        fragment.onClientVisitUpdated(parseObject, parseException);
    }
}
