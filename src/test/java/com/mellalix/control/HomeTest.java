/*
 * Covers HomeFragment inside DrawerActivity against the backend. downloadUsers creates a signed-in
 * administrator and one user named beto in a zone, clicks download and waits until the user list
 * holds both. rows lays the list out and reads each row as name|email|phone. home and rows are
 * static and package-visible, so other tests can share them. The tests check pinning into the
 * local datastore, reopening from pinned users, the failure path, photo binding and its
 * placeholder, the name search, and what a tap on one's own or another user's row starts.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** HomeFragment: the zone's users, their download, the search and the tap on a user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Backend {

    /**
     * Home is the primary navigation fragment of the main nav host.
     */
    static HomeFragment home(DrawerActivity drawer) {
        return (HomeFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The rows of the list, laid out: each one's name, email and phone. */
    static List<String> rows(RecyclerView list) {
        // Layout forces the RecyclerView to create its rows; before it getChildCount is 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // For example "beto|<email>|555-0202".
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvNombre)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvEmail)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvMovil)).getText());
        }
        return rows;
    }

    /** The signed-in administrator and one more user of a new zone, downloaded on Home. */
    static DrawerActivity downloadUsers(String zona, String other) throws Exception {
        String email = newEmail();
        createAdministrator(email, zona);
        // The other user shares the zone through Ciudad, so the download is expected to list them
        // with the administrator.
        createUser(other, "secret", new org.json.JSONObject().put("Ciudad", zona).put("nombre", "beto")
                .put("telefono", "555-0202"));
        DrawerActivity drawer = signInToDrawer(email, zona);
        shadowOf(drawer).clickMenuItem(R.id.action_download);
        // Two rows: the signed-in administrator and the other user.
        waitFor(() -> home(drawer).userRecycler.getAdapter().getItemCount() == 2);
        return drawer;
    }

    @Test
    public void theDownloadPinsAndListsTheZonesUsersWithTheirPhotos() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        String other = newEmail();
        DrawerActivity drawer = downloadUsers(zona, other);
        RecyclerView list = home(drawer).userRecycler;
        assertTrue(rows(list).contains("beto|" + other + "|555-0202"));
        // Both users must be pinned locally with this zone's Ciudad.
        assertEquals(2, ParseQuery.getQuery(ParseUser.class).fromLocalDatastore().whereEqualTo("Ciudad", zona).count());

        // The pinned users are what the list holds when Home opens again.
        DrawerActivity again = org.robolectric.Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // No download here, so the two rows can only come from the pinned users.
        waitFor(() -> home(again).userRecycler.getAdapter().getItemCount() == 2);

        // A download that fails shows the list again, with a message.
        endSession();
        shadowOf(again).clickMenuItem(R.id.action_download);
        // The progress bar is visible while the failing download runs; afterwards it is hidden and
        // the list is visible again.
        assertEquals(View.VISIBLE, home(again).progressBar.getVisibility());
        waitFor(() -> dialogTitle() != null);
        assertEquals(again.getString(R.string.oops), dialogTitle());
        assertEquals(View.GONE, home(again).progressBar.getVisibility());
        assertEquals(View.VISIBLE, home(again).userRecycler.getVisibility());
    }

    @Test
    public void aUsersPhotoIsShown() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        String other = newEmail();
        String id = createUser(other, "secret", new org.json.JSONObject().put("Ciudad", zona)
                .put("nombre", "beto")).getString("objectId");
        uploadPhoto(id, 30, 20);
        String email = newEmail();
        createAdministrator(email, zona);
        DrawerActivity drawer = signInToDrawer(email, zona);
        shadowOf(drawer).clickMenuItem(R.id.action_download);
        RecyclerView list = home(drawer).userRecycler;
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Called only for its layout side effect, so rows exist to inspect.
        rows(list);
        // Row order is not fixed, so any row showing the photo ends the wait.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (isPhoto(list.getChildAt(i).findViewById(R.id.imProfile))) {
                    return true;
                }
            }
            return false;
        });

        // The row, reused for the user without a photo, shows the placeholder.
        int withPhoto = isPhoto(list.getChildAt(0).findViewById(R.id.imProfile)) ? 0 : 1;
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(withPhoto));
        home(drawer).userAdapter.onBindViewHolder((com.mellalix.control.adapters.UserAdapter.UserHolder) row, 1 - withPhoto);
        // Idling lets any pending image load finish, so a stale photo would still be seen by the
        // assertion.
        idleFor(1000);
        assertFalse(isPhoto(row.itemView.findViewById(R.id.imProfile)));
    }

    @Test
    public void theSearchFiltersByNameAndAnEmptyOneShowsAll() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        DrawerActivity drawer = downloadUsers(zona, newEmail());
        Toolbar toolbar = drawer.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "BET" matches "beto" regardless of case but not the administrator, leaving 1 row.
        search.setQuery("BET", true);
        RecyclerView list = home(drawer).userRecycler;
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rows(list).get(0).startsWith("beto|"));
        // An empty query passed to the adapter's filter must restore both users.
        home(drawer).userAdapter.getFilter().filter("");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aTapOnAnotherUserOpensTheirPageButNotOnOneself() throws Exception {
        String zona = "Zona " + UUID.randomUUID();
        String other = newEmail();
        DrawerActivity drawer = downloadUsers(zona, other);
        RecyclerView list = home(drawer).userRecycler;
        List<String> rows = rows(list);
        // Row order is not fixed; self is the row not starting with "beto|", e.g. 1 when beto is
        // row 0.
        int self = rows.get(0).startsWith("beto|") ? 1 : 0;
        list.getChildAt(self).performClick();
        // A tap on one's own row starts nothing.
        assertNull(shadowOf(drawer).getNextStartedActivity());
        list.getChildAt(1 - self).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(UserLocationActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the tapped user as the "usuario" parcelable extra.
        assertEquals(other, ((ParseUser) started.getParcelableExtra("usuario")).getUsername());
    }
}
