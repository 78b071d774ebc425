/*
 * Intercepts pushes. Those naming a supervisor under sup become a custom notification once that
 * user has been fetched in the background; all others go to Parse's default handling.
 */
package com.mellalix.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.events.PushNotificationTarget;
import app.events.PushUserCallback;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import org.json.JSONObject;

/**
 * The app's push receiver. A push that carries "sup", the object id of the supervisor who asks
 * for the location, is shown with that supervisor's name and photo; any other push is shown as
 * Parse shows a plain alert.
 */
public class PushNotificactionReciever extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        JSONObject data = getPushData(intent);
        // A missing payload or key gives null, which sends the push down the default path.
        String supervisor = data == null ? null : data.optString("sup", null);
        if (supervisor == null) {
            super.onPushReceive(context, intent);
            return;
        }
        // The user is fetched by object id in the background; the callback is given this receiver,
        // the context and the channel name.
        ParseUser.getQuery().getInBackground(supervisor,
                new PushUserCallback(this, context, context.getString(R.string.channel_name)));
    }

    /** Loads the supervisor's photo; PushNotificationTarget posts the notification with it. */
    public void showUserNotification(Context context, String channelName, ParseUser user, ParseException e) {
        // A failed lookup shows no notification at all.
        if (e != null) {
            return;
        }
        // Channels exist only from Android O, and calling this again with the same id does not
        // make a second channel, so it can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("1981", channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping the notification opens MainActivity.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.push_title, user.getString("nombre"));
        // A user without foto hands null to load, and the target is still given the title and the
        // intent.
        Glide.with(context).asBitmap().load(user.getParseFile("foto") == null ? null : user.getParseFile("foto").getUrl())
                .into(new PushNotificationTarget(this, context, title, open));
    }
}
