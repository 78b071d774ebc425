/*
 * Glide target that posts a notification once a bitmap has loaded, with the bitmap as the large
 * icon, the stored title, a fixed text string and the stored tap intent. No notification is posted
 * unless the load reaches onResourceReady.
 */
package app.events;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mellalix.control.PushNotificactionReciever;
import com.mellalix.control.R;

public class PushNotificationTarget extends CustomTarget<Bitmap> {

    public final Context context;
    public final String title;
    public final PendingIntent contentIntent;

    public PushNotificationTarget(PushNotificactionReciever parent, Context context, String title, PendingIntent contentIntent) {
        super();
        this.context = context;
        this.title = title;
        this.contentIntent = contentIntent;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) resource;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "1981");
        builder.setSmallIcon(R.drawable.ic_home);
        builder.setContentTitle(title);
        builder.setContentText(this.context.getString(R.string.push_text));
        // Auto-cancel removes the notification when it is tapped, and the tap also fires
        // contentIntent.
        builder.setAutoCancel(true);
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(contentIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Every notification from here uses channel "1981" and id 112.
        NotificationManagerCompat.from(this.context).notify(112, builder.build());
    }

    /**
     * The bitmap is used only inside onResourceReady and is not kept, so nothing needs to be
     * dropped when Glide clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Nothing to release
    }

}
