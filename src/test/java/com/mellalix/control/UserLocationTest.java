/*
 * Drives UserLocationActivity end to end against the back end. Each test makes a fresh zone with
 * one user and an administrator of it, and seeds Gestion, Rutero and Locations rows through the
 * REST call. Only then does it open the page through the real sign-in, the download and a tap on
 * the list. The fields userId, email and controller are filled by createUserOfZone and open and
 * read by the helpers and tests, so createUserOfZone must run first. Assertions read the figure
 * texts, the map camera, the visit markers and the route animator.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** UserLocationActivity: a user's figures, live location, history and route animation. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationTest extends Backend {

    /**
     * Object id of the user whose page is opened; the pointer in every seeded row refers to it.
     */
    private String userId;
    private String email;
    /**
     * Kept so a test can pause and resume the opened activity.
     */
    private ActivityController<UserLocationActivity> controller;

    /** A user with a photo in a new zone, whose page is not opened yet. */
    private void createUserOfZone(String zona) throws Exception {
        createUserOfZone(zona, true);
    }

    /**
     * The zone is new for each test, so the administrator's download lists exactly two rows, which
     * open waits for.
     */
    private void createUserOfZone(String zona, boolean withPhoto) throws Exception {
        userId = createUser(newEmail(), "secret", new JSONObject().put("Ciudad", zona).put("nombre", "beto"))
                .getString("objectId");
        if (withPhoto) {
            uploadPhoto(userId, 30, 20);
        }
        email = newEmail();
        createAdministrator(email, zona);
    }

    /** Signs in, downloads the zone's users on Home and taps the user, as a person would. */
    private UserLocationActivity open(String zona) throws Exception {
        // signInToDrawer returns the drawer, whose download menu item fills Home's user list for
        // the zone.
        DrawerActivity drawer = signInToDrawer(email, zona);
        shadowOf(drawer).clickMenuItem(R.id.action_download);
        RecyclerView list = HomeTest.home(drawer).userRecycler;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = HomeTest.rows(list);
        // The list holds the user and the administrator in no fixed order, so the row whose text
        // starts with the user's name is the one tapped.
        list.getChildAt(rows.get(0).startsWith("beto|") ? 0 : 1).performClick();
        // The tap only records an intent in the drawer's shadow; the activity is built from that
        // intent so it gets the same extras a real launch would.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        controller = Robolectric.buildActivity(UserLocationActivity.class, started).setup();
        idleFor(0);
        return controller.get();
    }

    private static String today() {
        // Uses the day-month-year pattern of checkIn_Fecha, so rows dated with it fall in the
        // current period.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * Counter behind hora_checkIn; JUnit makes a new test instance per method, so each test's
     * first Gestion checks in at 09:00, the next at 09:01, and so on.
     */
    private int checkIns;

    /** A Gestion of the user; each one checks in a minute after the one before. */
    private void gestion(String fecha, String tipo, String actividad, double lat) throws Exception {
        // lat serves as the visit's identity: it becomes the latitude of Coord_Actividad and part
        // of the Cliente name, so lat 1 gives "Cliente 1.0" at latitude 1.0, longitude -70.
        call("POST", "classes/Gestion", new JSONObject().put("Usuario", pointer("_User", userId))
                .put("checkIn_Fecha", fecha).put("Tipo", tipo).put("Gestion", actividad)
                .put("Cliente", "Cliente " + lat).put("hora_checkIn", String.format(Locale.US, "09:%02d", checkIns++)).put("hora_checkOut", "09:30")
                .put("Monto_Desc", "$100").put("Coord_Actividad", new JSONObject()
                        .put("__type", "GeoPoint").put("latitude", lat).put("longitude", -70.0)));
    }

    /**
     * One Locations row for the user; the map is expected to center on the newest such row.
     */
    private void location(double lat) throws Exception {
        call("POST", "classes/Locations", new JSONObject().put("usuarioPointer", pointer("_User", userId))
                .put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", -70.0)));
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(UserLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFiguresLoadAsAChain() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona);
        for (int i = 0; i < 4; i++) {
            call("POST", "classes/Rutero", new JSONObject().put("UsuarioPointer", pointer("_User", userId))
                    .put("checkIn_Fecha", today()));
        }
        // Expected figures for these rows: 4 planned from the four Rutero rows and 3 visited from
        // the three cliente rows, so 3 of 4 gives 75%. Cliente cerrado is the 1 unproductive
        // visit, and 1 Venta among 3 visits gives 33%.
        gestion(today(), "cliente", "Cliente cerrado", 1);
        gestion(today(), "cliente", "Venta", 2);
        gestion(today(), "cliente", "Otro", 3);
        gestion(today(), "lunch", "Almuerzo", 4);
        // The same month of last year counts for nothing.
        String lastYear = new SimpleDateFormat("dd-MM-", Locale.getDefault()).format(new Date())
                + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1);
        call("POST", "classes/Rutero", new JSONObject().put("UsuarioPointer", pointer("_User", userId))
                .put("checkIn_Fecha", lastYear));
        gestion(lastYear, "cliente", "Venta", 5);
        UserLocationActivity activity = open(zona);
        assertEquals("BETO", text(activity, R.id.tvNombre));
        // The wait is on tvCompra, the last figure asserted; the other figures are read only after
        // it has text.
        waitFor(() -> text(activity, R.id.tvCompra).length() > 0);
        assertEquals("4", text(activity, R.id.tvPlaneados));
        assertEquals("4", text(activity, R.id.tvAtendidos));
        assertEquals("3", text(activity, R.id.tvVisitados));
        assertEquals("75%", text(activity, R.id.tvEficiencia));
        assertEquals("1", text(activity, R.id.tvImproductivos));
        assertEquals("33%", text(activity, R.id.tvCompra));
    }

    @Test
    public void withNothingPlannedTheEfficiencyIsZeroAndWithoutPhotoThePlaceholderShows() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona, false);
        gestion(today(), "cliente", "Venta", 2);
        location(10);
        UserLocationActivity activity = open(zona);
        waitFor(() -> text(activity, R.id.tvCompra).length() > 0);
        // With no Rutero row, the efficiency shows 0% rather than failing, while one Venta out of
        // one client visit gives 100%.
        assertEquals("0", text(activity, R.id.tvPlaneados));
        assertEquals("0%", text(activity, R.id.tvEficiencia));
        assertEquals("100%", text(activity, R.id.tvCompra));
        // The single Locations row at latitude 10 is where the camera must end.
        waitFor(() -> activity.map != null && activity.map.getCameraPosition().target.latitude == 10);
    }

    @Test
    public void theMapAsksForTheLocationAndFollowsItLive() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona);
        // An installation for the user gives the location request push, sent when the page opens,
        // a device to go to.
        createInstallation(userId, zona);
        location(10);
        location(11);
        // Pushes recorded earlier are counted first, so only the one this page sends is inspected.
        int before = pushes().size();
        UserLocationActivity activity = open(zona);

        // Latitude 11 is the newer of the two seeded locations; the camera follows it at zoom 19.
        waitFor(() -> activity.map != null && activity.map.getCameraPosition().target.latitude == 11);
        assertEquals(19f, activity.map.getCameraPosition().zoom, 0f);
        // pushes() can throw a checked exception, which the lambda rewraps as AssertionError.
        waitFor(() -> {
            try {
                return pushes().size() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject push = pushes().get(before);
        // The push carries the signed-in administrator's id under sup and is addressed to the
        // viewed user alone.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), push.getJSONObject("data").getString("sup"));
        assertEquals("com.parse.push.intent.RECEIVE", push.getJSONObject("data").getString("action"));
        assertEquals(activity.getString(R.string.mensaje_location), push.getJSONObject("data").getString("alert"));
        assertEquals(userId, push.getJSONArray("recipients").getJSONObject(0).getString("user"));
        // The photo uploaded by createUserOfZone ends up in the pin image.
        waitFor(() -> isPhoto(activity.findViewById(R.id.imPinPic)));

        // A real one-second pause, also used before later rows, separates the new row in
        // wall-clock time from what came before.
        Thread.sleep(1000);
        location(12);
        waitFor(() -> activity.map.getCameraPosition().target.latitude == 12);

        // While paused the page stops following: row 13 arrives, time passes, and the camera stays
        // on 12.
        controller.pause();
        location(13);
        Thread.sleep(1500);
        idleFor(0);
        assertEquals(12, activity.map.getCameraPosition().target.latitude, 0);

        // After resuming, the reset button is tapped before the next row, and live following must
        // then pick up row 14.
        controller.resume();
        activity.findViewById(R.id.imReset).performClick();
        Thread.sleep(1000);
        location(14);
        waitFor(() -> activity.map.getCameraPosition().target.latitude == 14);
    }

    /**
     * Opens the calendar dialog, sets the date and confirms; month is zero-based as in DatePicker,
     * so 0 is January.
     */
    private void pickDate(UserLocationActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.imCalendario).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDaysHistoryShowsItsVisitsAsMarkers() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona);
        // Four visits on one day, one of each type, at latitudes 1 to 4.
        gestion("15-01-2026", "cliente", "Venta", 1);
        gestion("15-01-2026", "lunch", "Almuerzo", 2);
        gestion("15-01-2026", "oficina", "Oficina", 3);
        gestion("15-01-2026", "*banco", "Banco", 4);
        UserLocationActivity activity = open(zona);
        waitFor(() -> activity.map != null);

        pickDate(activity, 2026, 0, 15);
        // Each marker's latitude minus one indexes icons, so the row at latitude 3, of type
        // oficina, must carry marker_oficina_visitada and the title "Cliente 3.0".
        waitFor(() -> activity.liVisitas.size() == 4);
        int[] icons = {R.drawable.marker_clie_visitado, R.drawable.marker_almuerzo_visitado,
                R.drawable.marker_oficina_visitada, R.drawable.marker_banco_visitado};
        for (Marker visit : activity.liVisitas) {
            int index = (int) visit.getPosition().latitude - 1;
            assertEquals(icons[index], visit.getIconResource());
            assertEquals("Cliente " + (double) (index + 1), visit.getTitle());
        }
        // The first marker holds the 09:00 check-in, and the camera is centered on it; the
        // animation button shows once a day has visits.
        Marker first = activity.liVisitas.get(0);
        assertEquals(first.getPosition(), activity.map.getCameraPosition().target);
        assertTrue(first.getSnippet().contains("09:00") && first.getSnippet().contains("$100"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imAnimation).getVisibility());

        // A tap on a marker's row shows its title and snippet.
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.mapUser).getView();
        ((android.view.ViewGroup) ((android.view.ViewGroup) mapView).getChildAt(0)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(first.getTitle(), shadowOf(dialog).getTitle().toString());
        assertEquals(first.getSnippet(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anEmptyDayAndAFailedQueryGiveTheirMessages() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona);
        UserLocationActivity activity = open(zona);
        waitFor(() -> activity.map != null);
        // A day with no Gestion rows gives the sin_clientes dialog.
        pickDate(activity, 2026, 0, 16);
        waitFor(() -> activity.getString(R.string.sin_clientes).equals(dialogTitle()));

        // Once endSession has run, the next day's query fails, and the page shows oops instead.
        endSession();
        pickDate(activity, 2026, 0, 17);
        waitFor(() -> activity.getString(R.string.oops).equals(dialogTitle()));
    }

    @Test
    public void theRouteAnimationRunsAlongTheVisitsAndEndsOnTheLast() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        createUserOfZone(zona);
        gestion("20-01-2026", "cliente", "Venta", 1);
        // Three close visits, each 0.001 degrees further north than the one before.
        gestion("20-01-2026", "cliente", "Otro", 1.001);
        gestion("20-01-2026", "cliente", "Cobro", 1.002);
        UserLocationActivity activity = open(zona);
        waitFor(() -> activity.map != null);
        pickDate(activity, 2026, 0, 20);
        waitFor(() -> activity.liVisitas.size() == 3);

        // The walker marker is taken right after the click; it must never become one of the visit
        // markers.
        activity.findViewById(R.id.imAnimation).performClick();
        assertTrue(activity.liVisitas.get(0).isInfoWindowShown());
        Marker walker = activity.markerAnimator.marker;
        // After 2.6 seconds of idle time the walker has reached the second visit and opened its
        // info window; 3 more seconds reach the last one.
        idleFor(1000);
        idleFor(1600);
        assertTrue(activity.liVisitas.get(1).isInfoWindowShown());
        idleFor(3000);
        Marker last = activity.liVisitas.get(2);
        assertTrue(last.isInfoWindowShown());
        assertFalse(activity.liVisitas.contains(walker));
        // The final point of the route polyline lies on the last visit, to within 0.0001 degrees.
        LatLng end = activity.markerAnimator.polyline.getPoints()
                .get(activity.markerAnimator.polyline.getPoints().size() - 1);
        assertEquals(last.getPosition().latitude, end.latitude, 0.0001);

        // Another day's two visits: the new route starts at its own first visit.
        gestion("21-01-2026", "cliente", "Venta", 2);
        gestion("21-01-2026", "cliente", "Otro", 2.001);
        // Picking a new day replaces the markers, and the next route starts at latitude 2.
        pickDate(activity, 2026, 0, 21);
        waitFor(() -> activity.liVisitas.size() == 2);
        activity.findViewById(R.id.imAnimation).performClick();
        assertEquals(2, activity.markerAnimator.polyline.getPoints().get(0).latitude, 0);

        // A reset in the middle of the run ends it.
        idleFor(1200);
        // 1.2 seconds into the run, the reset ends it, and after 5 more seconds no visit markers
        // remain.
        activity.findViewById(R.id.imReset).performClick();
        idleFor(5000);
        assertTrue(activity.liVisitas.isEmpty());
    }
}
