package app.events;

import c.e.a.b.h.b_2;

import com.mellalix.control.UserLocationActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Parse get callback. It returns the fetched object or error to the activity, with the location
 * and user captured when the query started.
 */
public final class UserLocationCallback implements GetCallback {
    public final UserLocationActivity activity;
    public final b_2 location;
    public final ParseUser user;

    public UserLocationCallback(UserLocationActivity activity, b_2 location, ParseUser user) {
        this.activity = activity;
        this.location = location;
        this.user = user;
    }

    public final void handleResult(ParseObject parseObject, ParseException e) {
        activity.onUserLocationLoaded(location, user, parseObject, e);
    }

    @Override
    public final void done(Object result, Throwable error) {
        handleResult((ParseObject) result, (ParseException) error);
    }
}
