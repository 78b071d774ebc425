/*
 * Drives the sign-in form end to end against the backend: the ordered field checks, the zone
 * picker, and the app's response to three kinds of account. openLogin runs before every test: it
 * logs out, lets the splash reach the login and caches the three fields. signIn then fills them
 * and presses the button, just as a user would. The success test checks the zone written both to
 * the local user and to the server copy, and the objects the login pins locally.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Sign-in: LoginFragment with its zone choice, checks and the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Backend {

    /**
     * Reassigned by openLogin before every test, so no view survives from one test to the next.
     */
    private MainActivity activity;
    private EditText email;
    private EditText password;
    private NachoTextView zonas;

    @Before
    public void openLogin() {
        ParseUser.logOut();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        email = activity.findViewById(R.id.edEmailLogin);
        password = activity.findViewById(R.id.edPasswordLogin);
        zonas = activity.findViewById(R.id.edZonas);
    }

    /**
     * A null zone sets an empty chip list, so the zone check fails; otherwise exactly one chip is
     * set before the click.
     */
    private void signIn(String mail, String secret, String zona) {
        email.setText(mail);
        password.setText(secret);
        zonas.setText(zona == null ? Collections.emptyList() : Collections.singletonList(zona));
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * Each call fixes only the previous failure, which proves the order: required email, email
     * format, required password, required zone. Only the first failing field gets an error, and
     * the form stays shown because nothing was sent.
     */
    @Test
    public void theChecksComeInOrderOneAtATime() {
        signIn("", "", null);
        assertEquals(activity.getString(R.string.este_campo_oblig), email.getError());
        signIn("ana", "", null);
        assertEquals(activity.getString(R.string.email_invalido), email.getError());
        signIn("ana@control.test", "", null);
        assertEquals(activity.getString(R.string.este_campo_oblig), password.getError());
        signIn("ana@control.test", "secret", null);
        assertEquals(activity.getString(R.string.este_campo_oblig), zonas.getError());
        assertTrue(activity.findViewById(R.id.login_form).isShown());
    }

    @Test
    public void theZoneIsPickedFromTheDialogOrTypedAsAChip() {
        activity.findViewById(R.id.imListaZonas).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvCate);
        // The dialog's list is measured and laid out by hand so that its rows exist as view
        // holders; position 1 holds the second zone, and clicking it sets that single chip and
        // closes the dialog.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtNumZona);
        assertEquals("Zona 2", second.getText().toString());
        second.performClick();
        assertEquals(Collections.singletonList("Zona 2"), zonas.getChipValues());
        assertTrue(!dialog.isShowing());

        // A comma and a trailing newline both end a chip, so this one typed string yields two chip
        // values.
        zonas.setText("Zona 4,Zona 5\n");
        assertEquals(Arrays.asList("Zona 4", "Zona 5"), zonas.getChipValues());
    }

    @Test
    public void wrongCredentialsGiveTheNoUserMessage() throws Exception {
        signIn(newEmail(), "wrong", "Zona 1");
        // The server's answer arrives asynchronously, so the test polls until a dialog with a
        // title is up.
        waitFor(() -> dialogTitle() != null);
        assertEquals(activity.getString(R.string.no_existe_usuario), dialogTitle());
        assertTrue(activity.findViewById(R.id.login_form).isShown());
    }

    @Test
    public void aUserWhoIsNotAnAdministratorIsLoggedOut() throws Exception {
        String mail = newEmail();
        // The account exists on the server with Administrador false, so the credentials pass. The
        // app then rejects the profile and logs the user out, leaving no current user.
        createUser(mail, "secret", new JSONObject().put("Administrador", false));
        signIn(mail, "secret", "Zona 1");
        waitFor(() -> dialogTitle() != null);
        assertEquals(activity.getString(R.string.perfil_incorrecto), dialogTitle());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void aCompleteAdministratorEntersWithTheZoneAndTheLocalState() throws Exception {
        String mail = newEmail();
        String id = createUser(mail, "secret", new JSONObject()
                .put("Administrador", true).put("AdmCompleto", true).put("Ciudad", "Zona 1"))
                .getString("objectId");
        // The stored zone is Zona 1 and the typed one Zona 3. Zona 3 must end up on the local user
        // at once and on the server after an asynchronous save.
        signIn(mail, "secret", "Zona 3");
        waitFor(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals("Zona 3", user.getString("Ciudad"));
        waitFor(() -> {
            try {
                // A failed request becomes an AssertionError, because the waitFor lambda cannot
                // throw a checked exception.
                return "Zona 3".equals(call("GET", "users/" + id, null).optString("Ciudad"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Each of these five classes must get exactly one locally pinned object for this user;
        // each is polled because the pinning may finish after the drawer has started.
        for (String state : Arrays.asList("EstadoVisita", "Almuerzo", "Banco", "Oficina", "Estado")) {
            waitFor(() -> pinned(state, user) == 1);
        }
    }

    /**
     * Counts the local-datastore objects of a class whose User is this user; a ParseException is
     * rethrown unchecked so that it can run inside the waitFor lambdas.
     */
    private static int pinned(String className, ParseUser user) {
        try {
            return ParseQuery.getQuery(className).fromLocalDatastore().whereEqualTo("User", user).count();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theForgotPasswordLinkOpensItsScreen() {
        activity.findViewById(R.id.forgot_pass).performClick();
        idleFor(0);
        assertEquals(R.id.forgotPasswordFragment, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        // Once the login's email field can no longer be found, the forgot-password screen has
        // replaced the login view.
        assertTrue(activity.findViewById(R.id.edEmailLogin) == null);
    }
}
