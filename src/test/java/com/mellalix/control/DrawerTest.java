/*
 * Exercises DrawerActivity after sign-in against the backend. The tests cover the header's photo,
 * name, email and zone, and re-selecting Home and navigating Up. They cover the active switch,
 * which pins an Estado and pushes to the zone's other full administrators, and the zone-change
 * dialog, which saves Ciudad and replaces the pinned clients with those of the new zone. They also
 * cover log out. The header, shown and select helpers are shared by all tests; select runs the
 * main looper so navigation has settled before anything is asserted. Each test creates its own
 * users with fresh emails, and where recipients are counted the zone is random too.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** DrawerActivity: the header, the Home item, Up, the active switch, the zone change and log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends Backend {

    /**
     * The drawer's first header view holds the photo, name, email, zone and active switch.
     */
    private static View header(DrawerActivity drawer) {
        return ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /**
     * The destination currently shown is the nav host's primary navigation fragment.
     */
    private static Fragment shown(DrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void select(DrawerActivity drawer, int item) {
        // Invokes the listener directly and then idles, so the resulting navigation or dialog is
        // in place when this returns.
        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idleFor(0);
    }

    @Test
    public void opensOnHomeWithTheHeaderAndUpWorks() throws Exception {
        String email = newEmail();
        // The administrator is created in "Zona 1" but signed in with "Zona 2"; the header must
        // show "Zona 2", the zone given at sign-in.
        uploadPhoto(createAdministrator(email, "Zona 1").getString("objectId"), 30, 20);
        DrawerActivity drawer = signInToDrawer(email, "Zona 2");
        View header = header(drawer);
        waitFor(() -> isPhoto(header.findViewById(R.id.imageViewProfile)));
        // The name is not set in this test, so it comes from what createAdministrator stores.
        assertEquals("Ana Maria", ((TextView) header.findViewById(R.id.textViewNombre)).getText().toString());
        assertEquals(email, ((TextView) header.findViewById(R.id.textViewEmail)).getText().toString());
        assertEquals("Zona 2", ((TextView) header.findViewById(R.id.tvZona)).getText().toString());

        Fragment home = shown(drawer);
        assertTrue(home instanceof HomeFragment);
        // Choosing Home while Home is shown must keep the very same fragment instance rather than
        // create a new one.
        select(drawer, R.id.nav_home);
        assertSame(home, shown(drawer));

        NavController navController = Navigation.findNavController(drawer, R.id.nav_host_fragment_main);
        // Navigating to Home again stacks a second entry; the first Up pops back to the original
        // instance, and a second Up returns false at the start destination.
        navController.navigate(R.id.homeFragment);
        idleFor(0);
        assertTrue(drawer.onSupportNavigateUp());
        idleFor(0);
        assertSame(home, shown(drawer));
        assertFalse(drawer.onSupportNavigateUp());
    }

    @Test
    public void theActiveSwitchPinsTheStateAndTellsTheOtherAdministrators() throws Exception {
        // A random zone keeps the push recipients limited to the users created here.
        String zona = "Zona " + UUID.randomUUID();
        String email = newEmail();
        createAdministrator(email, zona);
        Set<String> expected = new HashSet<>();
        // Two complete administrators with installations: exactly these two ids are expected to
        // receive the push.
        for (int i = 0; i < 2; i++) {
            String id = createAdministrator(newEmail(), zona).getString("objectId");
            createInstallation(id, zona);
            expected.add(id);
        }
        // A user of the zone who is not an administrator and one with AdmCompleto false both get
        // installations but must receive nothing.
        String notAdmin = createUser(newEmail(), "secret", new JSONObject().put("Ciudad", zona))
                .getString("objectId");
        createInstallation(notAdmin, zona);
        String incomplete = createUser(newEmail(), "secret", new JSONObject().put("Ciudad", zona)
                .put("Administrador", true).put("AdmCompleto", false)).getString("objectId");
        createInstallation(incomplete, zona);

        DrawerActivity drawer = signInToDrawer(email, zona);
        SwitchMaterial active = header(drawer).findViewById(R.id.swInOut);
        // The switch starts checked; the test waits until it is before toggling it.
        waitFor(active::isChecked);
        // Pushes already on the shared backend are skipped by counting only those after this
        // baseline.
        int before = pushes().size();

        active.performClick();
        assertEquals("Inactivo", ShadowToast.getTextOfLatestToast());
        ParseUser user = ParseUser.getCurrentUser();
        // getFirst throws while no Estado is pinned yet, which is treated as not done yet rather
        // than as a failure.
        waitFor(() -> {
            try {
                ParseObject estado = ParseQuery.getQuery("Estado").fromLocalDatastore()
                        .whereEqualTo("User", user).getFirst();
                return !estado.getBoolean("activo");
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> {
            try {
                return pushes().size() >= before + 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The pause lets any surplus push arrive, so the size check of 2 also catches pushes sent
        // to the two users who must be excluded.
        Thread.sleep(500);
        List<JSONObject> sent = pushes().subList(before, pushes().size());
        Set<String> recipients = new HashSet<>();
        for (JSONObject push : sent) {
            assertEquals(drawer.getString(R.string.usuario_inactivo), push.getJSONObject("data").getString("alert"));
            // Each push targets exactly one user, so two pushes cover the two administrators one
            // by one.
            assertEquals(1, push.getJSONArray("recipients").length());
            recipients.add(push.getJSONArray("recipients").getJSONObject(0).getString("user"));
        }
        assertEquals(2, sent.size());
        assertEquals(expected, recipients);
    }

    @Test
    public void aZoneChangeSavesCiudadAndSwapsThePinnedClients() throws Exception {
        String email = newEmail();
        // Two clients with this administrator as advisor and one without are put in "Zona 4", away
        // from the sign-in zone "Zona 1".
        String id = createAdministrator(email, "Zona 1").getString("objectId");
        for (int i = 0; i < 2; i++) {
            call("POST", "classes/Clientes", new JSONObject().put("Nombre", "Cliente " + i)
                    .put("Zona", "Zona 4").put("Usuario", pointer("_User", id)));
        }
        call("POST", "classes/Clientes", new JSONObject().put("Nombre", "Sin asesor").put("Zona", "Zona 4"));
        // "Zona 4" is a fixed name, so the server count of its clients with an advisor may include
        // other runs' clients; the pinned set must match this count.
        int inZone = call("GET", "classes/Clientes?count=1&limit=0&where="
                + java.net.URLEncoder.encode("{\"Zona\":\"Zona 4\",\"Usuario\":{\"$exists\":true}}", "UTF-8"), null)
                .getInt("count");
        DrawerActivity drawer = signInToDrawer(email, "Zona 1");
        // A local "Zona 1" client pinned before the change; it must be gone afterwards, since
        // every remaining pinned client has to be in "Zona 4".
        ParseObject old = new ParseObject("Clientes");
        old.put("Zona", "Zona 1");
        old.pin();

        select(drawer, R.id.nav_cambio_zona);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvCate);
        // Laying out the dialog's list creates view holders; the test expects the holder at
        // position 3 to be "Zona 4".
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        // Picking a zone dismisses the dialog and updates the header at once.
        assertFalse(dialog.isShowing());
        assertEquals("Zona 4", ((TextView) header(drawer).findViewById(R.id.tvZona)).getText().toString());
        waitFor(() -> {
            try {
                // optString returns an empty string until Ciudad exists, so the wait simply
                // continues until the server holds "Zona 4".
                return "Zona 4".equals(call("GET", "users/" + id, null).optString("Ciudad"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> {
            try {
                List<ParseObject> pinned = ParseQuery.getQuery("Clientes").fromLocalDatastore().find();
                for (ParseObject cliente : pinned) {
                    // Any pinned client outside "Zona 4" or without Usuario fails the check,
                    // including the old local one.
                    if (!"Zona 4".equals(cliente.getString("Zona")) || cliente.get("Usuario") == null) {
                        return false;
                    }
                }
                return pinned.size() == inZone;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void logOutAsksThenReturnsToTheLoginWithNoSession() throws Exception {
        String email = newEmail();
        createAdministrator(email, "Zona 1");
        DrawerActivity drawer = signInToDrawer(email, "Zona 1");
        // Log out first shows a confirmation dialog with the salir_mensaje text.
        select(drawer, R.id.nav_log_out);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(drawer.getString(R.string.salir_mensaje), shadowOf(dialog).getMessage().toString());
        // Confirming finishes the drawer, starts MainActivity and leaves no current Parse user.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(drawer::isFinishing);
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }
}
