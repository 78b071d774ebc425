/*
 * Parse find callback that passes the query result, the error and the refresh flag to the drawer's
 * sendUserPush.
 */
package app.events;

import com.mellalix.control.DrawerActivity;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class DrawerFindCallback implements FindCallback {
    public final DrawerActivity drawer;
    public final boolean refresh;

    public DrawerFindCallback(DrawerActivity drawer, boolean refresh) {
        this.drawer = drawer;
        this.refresh = refresh;
    }

    public final void done(List list, ParseException pe) {
        drawer.sendUserPush(refresh, list, pe);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Narrows the untyped arguments and delegates to the typed overload, which does the
        // forwarding.
        done((List) result, (ParseException) error);
    }
}
