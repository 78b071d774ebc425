/*
 * Parse get callback for a user fetch. It passes the context, the channel name and the fetched
 * user or error to the receiver's showUserNotification.
 */
package app.events;

import android.content.Context;

import com.mellalix.control.PushNotificactionReciever;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class PushUserCallback implements GetCallback {
    public final PushNotificactionReciever receiver;
    public final Context context;
    public final String channelName;

    public PushUserCallback(PushNotificactionReciever receiver, Context context, String channelName) {
        this.receiver = receiver;
        this.context = context;
        this.channelName = channelName;
    }

    public final void done(ParseObject parseObject, ParseException pe) {
        receiver.showUserNotification(context, channelName, (ParseUser) parseObject, pe);
    }

    @Override
    public final void done(Object result, Throwable error) {
        // Both overloads cast to ParseUser, so a fetched object of any other type throws here;
        // null casts without error, so a failed fetch arrives with a null user.
        done((ParseUser) result, (ParseException) error);
    }
}
