/*
 * Exercises the push receiver by broadcasting the same intent action the device receives, with the
 * JSON payload as the com.parse.Data extra. With a sup id, the receiver fetches that user and
 * posts notification 112 on channel 1981, with the user's name, the photo as the large icon, and a
 * tap that opens MainActivity. A sup that cannot be fetched produces nothing. A payload with only
 * an alert is shown as a plain notification carrying that text. Results are read back through the
 * shadow of the app's NotificationManager.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** PushNotificactionReciever: the pushes that reach the device, delivered as Android would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends Backend {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's own manager, so it records every notification the receiver
     * posts during the test.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    private void deliver(JSONObject data) {
        // setPackage keeps the broadcast inside this app, so it reaches only the app's own
        // registered receiver.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
    }

    @Test
    public void aLocationRequestShowsTheSupervisorWithPhotoAndOpensTheApp() throws Exception {
        String supervisor = createAdministrator(newEmail(), "Zona 1").getString("objectId");
        // A 30 x 20 photo is uploaded for the supervisor, so the notification must carry it as the
        // large icon.
        uploadPhoto(supervisor, 30, 20);
        deliver(new JSONObject().put("action", "com.parse.push.intent.RECEIVE").put("sup", supervisor)
                .put("alert", "ubicación"));
        // The user fetch and the photo download are asynchronous, so the test polls for
        // notification 112 before reading it.
        waitFor(() -> notifications.getNotification(112) != null);
        Notification notification = notifications.getNotification(112);
        assertEquals("1981", notification.getChannelId());
        assertEquals(app.getString(R.string.push_title, "ana maria"),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.push_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        // The saved intent behind the PendingIntent shows that tapping the notification opens
        // MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aFailedFetchPostsNothing() throws Exception {
        // There is nothing to poll for when nothing should appear. The test sleeps 1.5 s to let
        // the failed fetch finish, then drains the looper before it counts.
        deliver(new JSONObject().put("sup", "noSuchUser"));
        Thread.sleep(1500);
        idleFor(0);
        assertEquals(0, notifications.size());
    }

    @Test
    public void aStatusNoticeIsShownAsAPlainAlert() throws Exception {
        // Without a sup key there is no fetch, so a single idle of the looper is enough before
        // counting.
        deliver(new JSONObject().put("alert", "El supervisor está activo"));
        idleFor(0);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains("El supervisor está activo"));
    }
}
