/*
 * Walks the route-planning flow in DrawerActivity: choose a user of the zone, choose days on the
 * calendar, check clients, see them on the map, and save one Rutero row per client and date.
 * openRutero seeds a new random zone on the server with one user and two located clients, signs an
 * administrator of that zone into the drawer and opens Rutero. chooseDates and chooseClients then
 * take the screens in order, each passing its choices on as navigation arguments (user,
 * fechasString, key, fechas). The random zone keeps one test's users, clients and Rutero counts
 * out of another's.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseObject;
import com.mellalix.control.model.ClienteItem;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Route planning: RuteroFragment, CalendarFragment, ClientesRuteroFragment and MapsRuteroFragment. */
@RunWith(RobolectricTestRunner.class)
public class RuteroTest extends Backend {

    /**
     * These fields are set by openRutero and read later by the server queries and helpers.
     */
    private DrawerActivity drawer;
    private String zona;
    private String userId;

    /**
     * Idles first so that any pending navigation finishes, then returns the primary child of the
     * drawer's nav host, which is the destination now shown.
     */
    private Fragment shown() {
        idleFor(0);
        return drawer.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * A 1000 x 5000 layout is tall enough for every row of these short lists to be bound as a
     * child, so getChildAt can reach all of them.
     */
    private static void layout(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
    }

    /** Signs in with a user and two clients (pinned, as the clients list pins them) in a new zone; opens Rutero. */
    private RuteroFragment openRutero() throws Exception {
        // A random zone name means the Rutero list holds only this test's users.
        zona = "Zona " + UUID.randomUUID();
        userId = createUser(newEmail(), "secret", new JSONObject().put("Ciudad", zona).put("nombre", "beto"))
                .getString("objectId");
        // Two clients at latitudes 4.5 and 4.6, both at longitude -74.0 and both owned by the
        // user; the map texts and Coord_Actividad asserted later come from these points.
        for (String[] cliente : new String[][]{{"ACME", "4.5"}, {"BODEGA", "4.6"}}) {
            call("POST", "classes/Clientes", new JSONObject().put("Nombre", cliente[0]).put("Zona", zona)
                    .put("Usuario", pointer("_User", userId)).put("Ubicacion", new JSONObject()
                            .put("__type", "GeoPoint").put("latitude", Double.parseDouble(cliente[1])).put("longitude", -74.0)));
        }
        String email = newEmail();
        createAdministrator(email, zona);
        drawer = signInToDrawer(email, zona);
        // The clients are fetched with their Usuario included and pinned locally, as the clients
        // list does; the map test later reads one of them from the local datastore.
        ParseObject.pinAll(ParseQuery.getQuery("Clientes").whereEqualTo("Zona", zona).include("Usuario").find());
        // Calling the activity's own menu listener opens Rutero the same way a tap in the drawer
        // would.
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_rutero));
        return (RuteroFragment) shown();
    }

    /** Taps beto, chooses days 10 and 12 and goes on to the clients. */
    private ClientesRuteroFragment chooseDates(RuteroFragment rutero) throws Exception {
        // Two rows are expected, the seeded user and the administrator of the zone; only the row
        // showing the seeded user's name is clicked.
        waitFor(() -> rutero.recyclerView.getAdapter().getItemCount() == 2);
        layout(rutero.recyclerView);
        for (int i = 0; i < 2; i++) {
            View row = rutero.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvNombre)).getText().toString().equals("beto")) {
                row.performClick();
            }
        }
        CalendarFragment calendar = (CalendarFragment) shown();
        // Children 9 and 11 are days 10 and 12, so the grid's first child is day 1 of the month;
        // the date test asserts exactly these two days.
        calendar.calendarView.getChildAt(9).performClick();
        calendar.calendarView.getChildAt(11).performClick();
        calendar.getView().findViewById(R.id.btnNext).performClick();
        return (ClientesRuteroFragment) shown();
    }

    /**
     * Keeps the current month and year, replaces the day, and formats the result as dd-MM-yyyy,
     * the form in which the calendar passes its days on.
     */
    private static String date(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Checks both clients and goes on to the map. */
    private MapsRuteroFragment chooseClients(ClientesRuteroFragment clientes) throws Exception {
        waitFor(() -> clientes.recyclerView.getAdapter().getItemCount() == 2);
        layout(clientes.recyclerView);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) clientes.recyclerView.getChildAt(i).findViewById(R.id.cbCliente)).setChecked(true);
        }
        clientes.getView().findViewById(R.id.btnNext).performClick();
        MapsRuteroFragment map = (MapsRuteroFragment) shown();
        idleFor(0);
        return map;
    }

    @Test
    public void theZonesUsersAreListedAndReloadedAtTheEndOfTheList() throws Exception {
        RuteroFragment rutero = openRutero();
        // The list holds 2 rows at first. A user added afterwards appears as a third row only
        // after the list is scrolled by 10 pixels to its end, which triggers a reload.
        waitFor(() -> rutero.recyclerView.getAdapter().getItemCount() == 2);
        createUser(newEmail(), "secret", new JSONObject().put("Ciudad", zona).put("nombre", "carla"));
        layout(rutero.recyclerView);
        rutero.recyclerView.scrollBy(0, 10);
        waitFor(() -> rutero.recyclerView.getAdapter().getItemCount() == 3);
    }

    @Test
    public void datesAreChosenOnTheCalendarAndHandedOn() throws Exception {
        RuteroFragment rutero = openRutero();
        waitFor(() -> rutero.recyclerView.getAdapter().getItemCount() == 2);
        layout(rutero.recyclerView);
        rutero.recyclerView.getChildAt(0).performClick();
        CalendarFragment calendar = (CalendarFragment) shown();
        assertNotNull(calendar.requireArguments().getParcelable("user"));
        TextView tenth = (TextView) calendar.calendarView.getChildAt(9);
        tenth.performClick();
        // A chosen day is drawn bold over its first two characters and gets a background; the next
        // day, which was not chosen, has none.
        StyleSpan[] bold = ((Spanned) tenth.getText()).getSpans(0, 2, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertNotNull(tenth.getBackground());
        assertNull(calendar.calendarView.getChildAt(10).getBackground());
        calendar.calendarView.getChildAt(11).performClick();
        calendar.getView().findViewById(R.id.btnNext).performClick();
        Fragment clientes = shown();
        assertTrue(clientes instanceof ClientesRuteroFragment);
        // The days are passed on in the order they were chosen, as a list of strings under
        // fechasString.
        assertEquals(List.of(date(10), date(12)), clientes.requireArguments().getSerializable("fechasString"));
    }

    @Test
    public void clientsAreCheckedAndTheMapShowsThemWithTheDates() throws Exception {
        ClientesRuteroFragment clientes = chooseDates(openRutero());
        waitFor(() -> clientes.recyclerView.getAdapter().getItemCount() == 2);
        layout(clientes.recyclerView);
        CheckBox first = clientes.recyclerView.getChildAt(0).findViewById(R.id.cbCliente);
        first.setChecked(true);
        // The adapter's selected set follows the box: checking a client adds it and unchecking
        // removes it.
        assertEquals(1, clientes.adapter.selected.size());
        first.setChecked(false);
        assertEquals(0, clientes.adapter.selected.size());
        // A checked row reused for the other client shows that client's own state.
        first.setChecked(true);
        RecyclerView.ViewHolder row = clientes.recyclerView.getChildViewHolder(clientes.recyclerView.getChildAt(0));
        // Rebinding the checked row to position 1 shows that client unchecked while one selection
        // remains; rebinding it to position 0 checks it again, so the box follows the data rather
        // than the reused view.
        clientes.adapter.onBindViewHolder((com.mellalix.control.adapters.SelectableClientAdapter.SelectableClientHolder) row, 1);
        assertFalse(first.isChecked());
        assertEquals(1, clientes.adapter.selected.size());
        clientes.adapter.onBindViewHolder((com.mellalix.control.adapters.SelectableClientAdapter.SelectableClientHolder) row, 0);
        assertTrue(first.isChecked());
        // Leaves both boxes unchecked, so chooseClients starts with nothing selected.
        first.setChecked(false);

        MapsRuteroFragment map = chooseClients(clientes);
        // The map fragment's view here holds one TextView per marker and a last one for the line
        // through them.
        ViewGroup rows = (ViewGroup) ((ViewGroup) map.mapFragment.getView()).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // A marker per chosen client, and the line through them in the order they were chosen.
        String a = map.clientes.get(0).cliente.getString("Nombre");
        String b = map.clientes.get(1).cliente.getString("Nombre");
        double latA = map.clientes.get(0).cliente.getParseGeoPoint("Ubicacion").getLatitude();
        double latB = map.clientes.get(1).cliente.getParseGeoPoint("Ubicacion").getLatitude();
        // The line text joins each point's latitude and longitude with an arrow, in selection
        // order; with the first client at 4.5 it reads 4.5,-74.0 → 4.6,-74.0.
        assertEquals(List.of(a, b, latA + ",-74.0 → " + latB + ",-74.0"), texts);
        // Which client comes first follows the selection, so the names are compared only as a
        // sorted pair.
        assertEquals(List.of("ACME", "BODEGA"), List.of(a, b).stream().sorted().collect(java.util.stream.Collectors.toList()));
        ListView fechas = map.getView().findViewById(R.id.tvFechaProgramada);
        assertEquals(date(10), fechas.getAdapter().getItem(0));
        assertEquals(2, fechas.getAdapter().getCount());

        // Going back rebuilds the clients screen with the same dates and user arguments.
        map.getView().findViewById(R.id.btnBack).performClick();
        Fragment back = shown();
        assertTrue(back instanceof ClientesRuteroFragment);
        assertEquals(List.of(date(10), date(12)), back.requireArguments().getSerializable("fechasString"));
        assertNotNull(back.requireArguments().getParcelable("user"));
    }

    @Test
    public void theMapTakesMissingArgumentsAndItsSaveRefusesAClientWithoutLocation() throws Exception {
        openRutero();
        NavController nav = Navigation.findNavController(drawer, R.id.nav_host_fragment_main);
        Bundle args = new Bundle();
        args.putParcelable("user", ParseUser.getQuery().get(userId));
        // With only a user passed in there are no clients, so pressing save shows no dialog at
        // all.
        nav.navigate(R.id.mapsRuteroFragment, args);
        MapsRuteroFragment map = (MapsRuteroFragment) shown();
        map.getView().findViewById(R.id.btnSaveRutero).performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        // An empty client list with one date still opens the map, which lists that single date.
        args.putSerializable("key", new ArrayList<ClienteItem>());
        args.putSerializable("fechas", new ArrayList<>(List.of(date(10))));
        nav.navigate(R.id.mapsRuteroFragment, args);
        assertEquals(1, ((MapsRuteroFragment) shown()).fechasListView.getAdapter().getCount());

        // A client saved with a name but no Ubicacion: only the located client gets a marker, and
        // saving is refused with the oops dialog.
        ParseObject casa = new ParseObject("Clientes");
        casa.put("Nombre", "CASA");
        casa.save();
        ArrayList<ClienteItem> items = new ArrayList<>();
        for (ParseObject cliente : List.of(ParseQuery.getQuery("Clientes").fromLocalDatastore()
                .whereEqualTo("Nombre", "ACME").getFirst(), casa)) {
            ClienteItem item = new ClienteItem();
            item.cliente = cliente;
            items.add(item);
        }
        args.putSerializable("key", items);
        nav.navigate(R.id.mapsRuteroFragment, args);
        map = (MapsRuteroFragment) shown();
        ViewGroup rows = (ViewGroup) ((ViewGroup) map.mapFragment.getView()).getChildAt(0);
        assertEquals("ACME", ((TextView) rows.getChildAt(0)).getText().toString());
        map.getView().findViewById(R.id.btnSaveRutero).performClick();
        assertEquals(map.getString(R.string.oops), dialogTitle());
        assertEquals(View.VISIBLE, map.saveButton.getVisibility());
        // The save button stays visible after the refusal. Waiting a second before the count
        // confirms that no Rutero row was written for the user.
        idleFor(1000);
        assertEquals(0, call("GET", "classes/Rutero?count=1&limit=0&where=" + java.net.URLEncoder.encode(
                "{\"UsuarioPointer\":" + pointer("_User", userId) + "}", "UTF-8"), null).getInt("count"));
    }

    @Test
    public void saveWritesARuteroPerClientAndDateThenGoesOn() throws Exception {
        MapsRuteroFragment map = chooseClients(chooseDates(openRutero()));
        // 2 clients times 2 dates gives 4 Rutero rows for the user; the count query polls until
        // all of them are on the server.
        map.getView().findViewById(R.id.btnSaveRutero).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        waitFor(() -> {
            try {
                return call("GET", "classes/Rutero?count=1&limit=0&where=" + java.net.URLEncoder.encode(
                        "{\"UsuarioPointer\":" + pointer("_User", userId) + "}", "UTF-8"), null).optInt("count") == 4;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // One row is fetched by client, date and user. It must carry the user's name, the client's
        // location as Coord_Actividad and a pointer to the client.
        JSONObject rutero = call("GET", "classes/Rutero?where=" + java.net.URLEncoder.encode(
                "{\"Cliente\":\"ACME\",\"checkIn_Fecha\":\"" + date(12) + "\",\"UsuarioPointer\":"
                        + pointer("_User", userId) + "}", "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertEquals("beto", rutero.getString("User"));
        assertEquals(4.5, rutero.getJSONObject("Coord_Actividad").getDouble("latitude"), 0);
        assertEquals("Clientes", rutero.getJSONObject("ClientePointer").getString("className"));

        // The dialog's positive button returns to a fresh Rutero screen; after a second save, its
        // negative button goes to Home instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RuteroFragment again = (RuteroFragment) shown();

        map = chooseClients(chooseDates(again));
        map.getView().findViewById(R.id.btnSaveRutero).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(R.id.homeFragment, Navigation.findNavController(drawer, R.id.nav_host_fragment_main)
                .getCurrentDestination().getId());
    }
}
