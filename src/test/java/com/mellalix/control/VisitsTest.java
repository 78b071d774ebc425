/*
 * Exercises the visits screen end to end against the backend. Each test seeds a new, randomly
 * named zone with Gestion records, and with Fotografias records pointing at them, through REST
 * calls. It then signs in an administrator of that zone and opens the visits fragment from the
 * drawer menu. Loading is asynchronous, so the assertions wait with waitFor until the adapter or a
 * view reaches the expected state, then read rows laid out by rows(). The random zone keeps the
 * asserted counts down to that zone's visits only.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** VisitasFragment, with the signature and photos of a visit in FotosFirmaActivity and ZoomPicActivity. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest extends Backend {

    /**
     * Both are set by open(), so every test calls it before reading rows, menus or the fragment's
     * views.
     */
    private DrawerActivity drawer;
    private VisitasFragment visits;

    /**
     * Gives the current day in the same dd-MM-yyyy form as checkOut_Fecha, for example 15-01-2026,
     * so today's visits match the screen's default day.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** A closed client visit of the zone, with a signature and that many photos. */
    private static void visit(String zona, String fecha, String cliente, boolean firma, int fotos) throws Exception {
        // Every visit shares these values, so the tests tell rows apart only by Cliente; User is
        // stored in lower case, and the list is expected to show it as Luis Perez.
        JSONObject gestion = new JSONObject().put("Tipo", "cliente").put("Zona", zona).put("checkOut_Fecha", fecha)
                .put("Cliente", cliente).put("User", "luis perez").put("hora_checkIn", "09:00")
                .put("hora_checkOut", "09:40").put("Gestion", "Venta").put("Monto_Desc", "$150")
                .put("Detalle", "pedido semanal").put("NumOrden", "A-7");
        // Without a Firma file, the row hides its signature icon and the detail screen hides the
        // signature.
        if (firma) {
            gestion.put("Firma", uploadFile(40, 20));
        }
        // The new object's id ties each photo to this visit through a Gestion pointer; with fotos
        // at 0 none are made, and the photo icon and photo list stay hidden.
        String id = call("POST", "classes/Gestion", gestion).getString("objectId");
        for (int i = 0; i < fotos; i++) {
            call("POST", "classes/Fotografias", new JSONObject().put("foto", uploadFile(30, 20))
                    .put("visita", pointer("Gestion", id)));
        }
    }

    /**
     * Makes a fresh administrator for the zone and signs in, then selects the visits item as a
     * drawer tap would; idleFor(0) runs the pending navigation so the fragment can be read as the
     * nav host's primary fragment.
     */
    private void open(String zona) throws Exception {
        String email = newEmail();
        createAdministrator(email, zona);
        drawer = signInToDrawer(email, zona);
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_visitas));
        idleFor(0);
        visits = (VisitasFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The rows by client, laid out. */
    private Map<String, View> rows() {
        RecyclerView list = visits.recyclerView;
        // A RecyclerView creates its children only during layout, so it is measured and laid out
        // in a 1000x5000 box, tall enough for every row these tests make.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are keyed by client text, so two visits for one client would keep only the
            // last; each test uses distinct names.
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.txtCliente)).getText().toString(), list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysVisitsAreListedWithTheirIcons() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        visit(zona, today(), "ACME", true, 2);
        visit(zona, today(), "BODEGA", false, 0);
        // VIEJO is dated 2020, so only the two visits of today must appear, which checks that the
        // list starts on today.
        visit(zona, "01-01-2020", "VIEJO", false, 0);
        open(zona);
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 2);
        View acme = rows().get("ACME");
        assertEquals("Luis Perez", text(acme, R.id.txtAsesor));
        assertEquals(today(), text(acme, R.id.txtFechaVisita));
        // Joining the six fields with | checks them all in one assertion whose failure shows every
        // value.
        assertEquals("09:00|09:40|Venta|$150|pedido semanal|A-7", text(acme, R.id.txtHoraIn) + "|"
                + text(acme, R.id.txtHoraOut) + "|" + text(acme, R.id.txtGestion) + "|" + text(acme, R.id.txtMonto)
                + "|" + text(acme, R.id.txtDetalle) + "|" + text(acme, R.id.txtOrden));
        // ACME has a signature and two photos, so both icons show; BODEGA below has neither, so
        // both are GONE.
        assertEquals(View.VISIBLE, acme.findViewById(R.id.imFirma).getVisibility());
        assertEquals(View.VISIBLE, acme.findViewById(R.id.imFoto).getVisibility());
        View bodega = rows().get("BODEGA");
        assertEquals(View.GONE, bodega.findViewById(R.id.imFirma).getVisibility());
        assertEquals(View.GONE, bodega.findViewById(R.id.imFoto).getVisibility());
        assertEquals(View.GONE, visits.emptyAnimation.getVisibility());
    }

    @Test
    public void aDayWithoutVisitsShowsTheEmptyAnimation() throws Exception {
        // A fresh zone has no visits at all, so today's list is empty and the animation must
        // appear.
        open("Zona " + UUID.randomUUID());
        waitFor(() -> visits.emptyAnimation.getVisibility() == View.VISIBLE);
        assertEquals(0, visits.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void theCalendarLoadsAChosenDayAndNamesIt() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        visit(zona, "15-01-2026", "ENERO", false, 0);
        open(zona);
        shadowOf(drawer).clickMenuItem(R.id.action_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the chosen day is 15-01-2026, the date of
        // the ENERO visit.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().containsKey("ENERO"));
        assertEquals("Visitas de 15-01-2026", drawer.getSupportActionBar().getTitle().toString());

        shadowOf(drawer).clickMenuItem(R.id.action_calendar);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The new picker is confirmed without changing its date; this is expected to choose today,
        // which the title names as hoy rather than by date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Visitas de hoy".equals(drawer.getSupportActionBar().getTitle().toString()));
        // Today has no visits: January's are gone from the list.
        waitFor(() -> visits.emptyAnimation.getVisibility() == View.VISIBLE);
        assertEquals(0, visits.recyclerView.getAdapter().getItemCount());

        // A dismissed picker leaves no progress behind.
        shadowOf(drawer).clickMenuItem(R.id.action_calendar);
        // idleFor(0) below runs the queued work of the cancel before the progress bar is checked.
        ShadowDialog.getLatestDialog().cancel();
        idleFor(0);
        assertEquals(View.GONE, visits.progressBar.getVisibility());
    }

    @Test
    public void theSearchMatchesAdvisorOrClientAndAnEmptyOneShowsAll() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        visit(zona, today(), "ACME", false, 0);
        visit(zona, today(), "BODEGA", false, 0);
        open(zona);
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 2);
        SearchView search = (SearchView) ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The lower-case fragment "bodeg" still finds BODEGA, so matching ignores case and accepts
        // part of a client name.
        search.setQuery("bodeg", true);
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 1);
        // LUIS matches the advisor of both visits, so both rows return even though neither client
        // contains it.
        search.setQuery("LUIS", true);
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 2);
        // The adapter's filter is called directly, because an empty query typed into the
        // SearchView may not be submitted.
        visits.adapter.getFilter().filter("");
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aTapOpensTheSignatureAndPhotosAndAPhotoOpensZoomed() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        visit(zona, today(), "AMBOS", true, 2);
        visit(zona, today(), "FIRMA", true, 0);
        visit(zona, today(), "FOTOS", false, 1);
        visit(zona, today(), "NADA", false, 0);
        open(zona);
        waitFor(() -> visits.recyclerView.getAdapter().getItemCount() == 4);

        // NADA has neither signature nor photos, so a tap on it starts no activity.
        rows().get("NADA").performClick();
        assertNull(shadowOf(drawer).getNextStartedActivity());

        rows().get("FIRMA").performClick();
        // The intent that the tap started is replayed into a real activity; setup() runs it
        // through create, start and resume.
        FotosFirmaActivity firma = Robolectric.buildActivity(FotosFirmaActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, firma.findViewById(R.id.imFirma).getVisibility());
        // With no photos, the photo list is hidden.
        assertEquals(View.GONE, firma.findViewById(R.id.rvFotografias).getVisibility());

        rows().get("FOTOS").performClick();
        FotosFirmaActivity fotos = Robolectric.buildActivity(FotosFirmaActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, fotos.findViewById(R.id.imFirma).getVisibility());
        assertEquals(1, fotos.fotos.size());

        rows().get("AMBOS").performClick();
        FotosFirmaActivity ambos = Robolectric.buildActivity(FotosFirmaActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, ambos.findViewById(R.id.imFirma).getVisibility());
        RecyclerView list = ambos.findViewById(R.id.rvFotografias);
        list.measure(0, 0);
        // A 2000x1000 box gives room to bind both photo items, so the second one can be tapped.
        list.layout(0, 0, 2000, 1000);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        Intent zoom = shadowOf(ambos).getNextStartedActivity();
        assertEquals(ZoomPicActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen is handed the tapped photo's URL under the "foto" extra.
        assertEquals(ambos.fotos.get(1).getUrl(), zoom.getStringExtra("foto"));
        ZoomPicActivity pic = Robolectric.buildActivity(ZoomPicActivity.class, zoom).setup().get();
        assertTrue(pic.findViewById(R.id.photo_view).isShown());
    }
}
