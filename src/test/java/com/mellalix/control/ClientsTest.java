/*
 * Exercises the clients list and the client page inside a signed-in DrawerActivity against a live
 * backend. openClients seeds a fresh zone and an advisor with a photo. It adds three clients
 * there: one complete, one without a location and one without an advisor. It then signs an
 * administrator in and selects the clients item; download goes on to press the download action.
 * The zona and drawer fields are set by openClients and read by rows, openClient and the menu
 * clicks, so every test must call openClients, directly or through download, first. The tests
 * check pinning, reopening, failures, search, the client page's fields and map markers, the
 * location permission and saving an edit.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.material.navigation.NavigationView;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The clients: ListaClientesFragment and ClientesSingle. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends Backend {

    /**
     * Random per call, so queries on the local datastore and the counts below see only this test's
     * clients, not those of other runs on the same backend.
     */
    private String zona;
    /**
     * Assigned by openClients; helpers that click the menu or read started intents use it, so it
     * is null until openClients has run.
     */
    private DrawerActivity drawer;

    /** An advisor with a photo and two clients of a new zone, and the drawer's clients item chosen. */
    private ListaClientesFragment openClients() throws Exception {
        // The UUID keeps the zone unique, so the expected total of exactly two downloaded clients
        // cannot be inflated by leftovers.
        zona = "Zona " + UUID.randomUUID();
        // The advisor's nombre is "beto"; the list is expected to show it upper-cased, as in the
        // row "ACME|BETO".
        String advisor = createUser(newEmail(), "secret", new JSONObject().put("nombre", "beto")).getString("objectId");
        uploadPhoto(advisor, 30, 20);
        // ACME carries every field and a GeoPoint at latitude 4.5, longitude -74.0, which the
        // client page and the map camera are later checked against.
        call("POST", "classes/Clientes", new JSONObject().put("Nombre", "ACME").put("Direccion", "CALLE 1")
                .put("Telefono", "555").put("Contacto", "Eva").put("Ultima_Visita", "10:30").put("Zona", zona)
                .put("Usuario", pointer("_User", advisor)).put("Ubicacion", new JSONObject()
                        .put("__type", "GeoPoint").put("latitude", 4.5).put("longitude", -74.0)));
        // BODEGA has an advisor but no Ubicacion, so its page is expected to show no marker.
        call("POST", "classes/Clientes", new JSONObject().put("Nombre", "BODEGA").put("Zona", zona)
                .put("Usuario", pointer("_User", advisor)));
        // This client has no Usuario; since download waits for exactly two rows, clients without
        // an advisor are expected to be left out of the list.
        call("POST", "classes/Clientes", new JSONObject().put("Nombre", "SIN ASESOR").put("Zona", zona));
        String email = newEmail();
        createAdministrator(email, zona);
        drawer = signInToDrawer(email, zona);
        // Calls the listener directly instead of tapping the drawer, so no drawer animation is
        // involved.
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_list_cli));
        // Lets the navigation transaction run on the main looper; without it the fragment lookup
        // below would still find the previous destination.
        idleFor(0);
        return (ListaClientesFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Returns "client|advisor" for each laid-out row, for example "ACME|BETO".
     */
    private static List<String> rows(RecyclerView list) {
        // Measuring and laying out makes the RecyclerView create its child views; before this
        // getChildCount is 0, and the 5000 height leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNombreCliente)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvNombreAsesor)).getText());
        }
        return rows;
    }

    private ListaClientesFragment download() throws Exception {
        ListaClientesFragment clients = openClients();
        // The download action is an options-menu item of the activity, so it is clicked through
        // the activity's shadow rather than through a view.
        shadowOf(drawer).clickMenuItem(R.id.action_download);
        // Two rows means both clients with an advisor arrived and the one without was dropped.
        waitFor(() -> clients.recyclerView.getAdapter().getItemCount() == 2);
        return clients;
    }

    @Test
    public void theDownloadPinsAndListsTheZonesClientsWithTheirAdvisors() throws Exception {
        ListaClientesFragment clients = download();
        assertEquals(drawer.getString(R.string.clientes_actualizados), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(clients.recyclerView).contains("ACME|BETO"));
        RecyclerView list = clients.recyclerView;
        // Waits because the advisor's photo, uploaded as 30 by 20, appears in the first row only
        // after loading finishes.
        waitFor(() -> isPhoto(list.getChildAt(0).findViewById(R.id.imAsesor)));
        // Both downloaded clients must be pinned locally under this zone.
        assertEquals(2, ParseQuery.getQuery("Clientes").fromLocalDatastore().whereEqualTo("Zona", zona).count());

        // The view model gives the pinned clients when the list opens again.
        DrawerActivity again = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The new activity repeats the same item selection as openClients, but no download is
        // pressed; the two rows can only come from what was pinned.
        again.onNavigationItemSelected(((NavigationView) again.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_list_cli));
        idleFor(0);
        ListaClientesFragment reopened = (ListaClientesFragment) again.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_main).getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor(() -> reopened.recyclerView.getAdapter().getItemCount() == 2);

        // A download that fails hides the progress, with a message.
        endSession();
        shadowOf(again).clickMenuItem(R.id.action_download);
        waitFor(() -> dialogTitle() != null);
        assertEquals(again.getString(R.string.oops), dialogTitle());
        // On failure the progress bar must end up GONE rather than stay visible.
        assertEquals(android.view.View.GONE, reopened.progressBar.getVisibility());
    }

    @Test
    public void aUserWithoutCiudadSendsNothing() throws Exception {
        ListaClientesFragment clients = openClients();
        // With Ciudad removed from the current user, the download click is expected to throw
        // NullPointerException out of the click itself.
        ParseUser.getCurrentUser().remove("Ciudad");
        assertThrows(NullPointerException.class, () -> shadowOf(drawer).clickMenuItem(R.id.action_download));
        // The count covers every pinned Clientes row, not only this zone, so nothing at all may
        // have been pinned.
        assertEquals(0, ParseQuery.getQuery("Clientes").fromLocalDatastore().count());
    }

    @Test
    public void theSearchMatchesClientOrAdvisorAndAnEmptyOneShowsAll() throws Exception {
        ListaClientesFragment clients = download();
        SearchView search = (SearchView) ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "acm" matches ACME regardless of case; BODEGA does not match, leaving 1 row.
        search.setQuery("acm", true);
        waitFor(() -> clients.recyclerView.getAdapter().getItemCount() == 1);
        // "BET" matches the advisor name BETO, which both clients share, so both rows return.
        search.setQuery("BET", true);
        waitFor(() -> clients.recyclerView.getAdapter().getItemCount() == 2);
        search.setQuery("nadie", true);
        waitFor(() -> clients.recyclerView.getAdapter().getItemCount() == 0);
        // An empty query is sent to the adapter's filter directly and must bring back all 2
        // clients.
        clients.clientesAdapter.getFilter().filter("");
        waitFor(() -> clients.recyclerView.getAdapter().getItemCount() == 2);
    }

    /** Taps the client's row and opens the ClientesSingle that it starts. */
    private ClientesSingle openClient(ListaClientesFragment clients, String name) {
        // The row's index among the laid-out children is found by its "name|BETO" text; an unknown
        // name gives -1, and getChildAt(-1) returns null.
        List<String> rows = rows(clients.recyclerView);
        clients.recyclerView.getChildAt(rows.indexOf(name + "|BETO")).performClick();
        // The click only records an intent; the page is built from that intent, since Robolectric
        // does not launch started activities itself.
        Intent started = shadowOf(drawer).getNextStartedActivity();
        ClientesSingle single = Robolectric.buildActivity(ClientesSingle.class, started).setup().get();
        idleFor(0);
        return single;
    }

    private static List<String> markers(ClientesSingle single) {
        // Marker titles are read as the texts of the children of the map view's first child group,
        // so an empty list means no marker was added.
        ViewGroup rows = (ViewGroup) ((ViewGroup) single.mapFragment.getView()).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aClientsPageShowsItsDataAndItsPlaceOnTheMap() throws Exception {
        ListaClientesFragment clients = download();
        // Granting fine location before the page opens is what lets the marker appear; compare
        // withoutLocationPermissionTheHelperAsksForIt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientesSingle single = openClient(clients, "ACME");
        assertEquals("ACME", single.nombreView.getText().toString());
        assertEquals("CALLE 1", single.direccionView.getText().toString());
        assertEquals("555", single.telefonoView.getText().toString());
        assertEquals("Eva", single.contactoView.getText().toString());
        assertEquals("10:30", ((TextView) single.findViewById(R.id.tvUltimaVisitaS)).getText().toString());
        assertEquals(List.of("ACME"), markers(single));
        // A one-element array lets the callback lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) single.mapFragment).getMapAsync(ready -> map[0] = ready);
        // Gives the getMapAsync callback time to run before the camera is read.
        idleFor(1000);
        // The camera must be centred exactly (delta 0) on ACME's latitude 4.5.
        assertEquals(4.5, map[0].getCameraPosition().target.latitude, 0);

        // BODEGA has no Ubicacion, so even with the permission granted its map shows no marker.
        ClientesSingle noPlace = openClient(clients, "BODEGA");
        assertEquals(List.of(), markers(noPlace));

        // Opened without a client, the map simply stays empty.
        ClientesSingle none = Robolectric.buildActivity(ClientesSingle.class, new Intent()).setup().get();
        idleFor(0);
        assertEquals(List.of(), markers(none));
    }

    @Test
    public void withoutLocationPermissionTheHelperAsksForIt() throws Exception {
        // No permission is granted here, so opening the page must request ACCESS_FINE_LOCATION and
        // add no marker.
        ClientesSingle single = openClient(download(), "ACME");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(single).getLastRequestedPermission()
                .requestedPermissions[0]);
        assertEquals(List.of(), markers(single));
    }

    @Test
    public void editingSavesOnTheServerThenUpdatesThePage() throws Exception {
        ClientesSingle single = openClient(download(), "ACME");
        // The floating button opens the edit dialog prefilled with the client's current name.
        single.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etCliente);
        assertEquals("ACME", name.getText().toString());
        // Cancelling must leave the loaded client object unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ACME", single.cliente.getString("Nombre"));

        single.findViewById(R.id.fab).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        name = dialog.findViewById(R.id.etCliente);
        // The field is cleared and then typed into with append, because typed text is expected to
        // come out upper-cased: "acme norte" reads back as "ACME NORTE".
        name.setText("");
        name.append("acme norte");
        assertEquals("ACME NORTE", name.getText().toString());
        ((EditText) dialog.findViewById(R.id.etTelefono)).setText("777");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Right after Save the page still shows the old name; the new one appears only once the
        // server save completes, followed by the saved toast.
        assertEquals("ACME", single.nombreView.getText().toString());
        waitFor(() -> "ACME NORTE".equals(single.nombreView.getText().toString()));
        assertEquals(single.getString(R.string.guardado), ShadowToast.getTextOfLatestToast());
        // Reads the record straight from the server to confirm both the new name and the phone 777
        // were stored.
        JSONObject saved = call("GET", "classes/Clientes/" + single.cliente.getObjectId(), null);
        assertEquals("ACME NORTE", saved.getString("Nombre"));
        assertEquals("777", saved.getString("Telefono"));
    }
}
