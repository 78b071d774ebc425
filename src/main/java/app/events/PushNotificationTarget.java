package app.events;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import b.h.d.i_2;
import b.h.d.m;

import c.c.a.q.h.c_2;
import c.c.a.q.i.b_2;

import com.mellalix.control.PushNotificactionReciever;
import com.mellalix.control.R;

/**
 * Image target that posts a notification carrying the loaded bitmap once the image arrives.
 */
public class PushNotificationTarget extends c_2 {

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
    public void f(Object resource, b_2 transition) {
        Bitmap bitmap = (Bitmap) resource;
        // Every notification from here uses channel "1981" and id 112, for both posting and
        // cancelling.
        i_2 builder = new i_2(this.context, "1981");
        builder.u.icon = R.drawable.ic_home;
        builder.e(title);
        builder.d(this.context.getString(R.string.push_text));
        builder.c(true);
        builder.f(bitmap);
        builder.f = contentIntent;
        builder.i = 0;
        Context context = this.context;
        m manager = new m(context);
        Notification notification = builder.a();
        Bundle extras = notification.extras;
        // When the extras request the side channel, the notification is queued as a task, and any
        // copy posted directly under id 112 is cancelled. Otherwise it is posted directly.
        boolean useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel");
        if (useSideChannel) {
            m.a_2 task = new m.a_2(manager.a_5.getPackageName(), 112, null, notification);
            synchronized (m.f) {
                // The shared m.g is created lazily under the m.f lock, so only one instance is
                // ever made.
                if (m.g == null) {
                    m.g = new m.c_2(manager.a_5.getApplicationContext());
                }
                m.g.c_4.obtainMessage(0, task).sendToTarget();
            }
            manager.b_4.cancel(null, 112);
        } else {
            manager.b_4.notify(null, 112, notification);
        }
    }

    @Override
    public void i(Drawable placeholder) {
        // Nothing to release
    }

}
