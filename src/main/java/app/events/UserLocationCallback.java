/*
 * Parse get callback that passes the stored map, the user and the fetched object or error to the
 * activity's onLastLocation.
 */
package app.events;

import com.google.android.gms.maps.GoogleMap;
import com.mellalix.control.UserLocationActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class UserLocationCallback implements GetCallback {
    public final UserLocationActivity activity;
    public final GoogleMap location;
    public final ParseUser user;

    public UserLocationCallback(UserLocationActivity activity, GoogleMap location, ParseUser user) {
        this.activity = activity;
        this.location = location;
        this.user = user;
    }

    public final void done(ParseObject parseObject, ParseException e) {
        activity.onLastLocation(location, user, parseObject, e);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Casts the untyped arguments to ParseObject and ParseException so that they reach the
        // typed overload.
        done((ParseObject) result, (ParseException) error);
    }
}
