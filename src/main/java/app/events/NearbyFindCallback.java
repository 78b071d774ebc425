/*
 * Parse find callback for a nearby search. It keeps a location value, a context and a geo point,
 * and passes them with the found list or error to the fragment's onNearbyClientsFound.
 */
package app.events;

import android.content.Context;

import c.e.a.b.h.b_2;

import com.mellalix.control.RegistroActividadesFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;

import java.util.List;

public final class NearbyFindCallback implements FindCallback {
    public final RegistroActividadesFragment fragment;
    public final b_2 location;
    public final Context context;
    public final ParseGeoPoint geoPoint;

    public NearbyFindCallback(RegistroActividadesFragment fragment, b_2 location, Context context, ParseGeoPoint geoPoint) {
        this.fragment = fragment;
        this.location = location;
        this.context = context;
        this.geoPoint = geoPoint;
    }

    public final void handleResult(List list, ParseException parseException) {
        fragment.onNearbyClientsFound(location, context, geoPoint, list, parseException);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Casts the untyped result and error, then delegates to handleResult; a null value in
        // either one passes through as null.
        handleResult((List) result, (ParseException) error);
    }
}
