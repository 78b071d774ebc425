/*
 * Starts MainActivity under three session states and checks where its splash sends the user. Each
 * test first sets the Parse session, builds and sets up the activity, then idles the main looper
 * for 1000 ms so the delayed routing has run before the assertions. With no session the login
 * destination shows. A signed-in complete administrator gets DrawerActivity started and the splash
 * finishing. An activity destroyed before the delay starts nothing.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.navigation.Navigation;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch routing: MainActivity's splash sends each kind of user on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Backend {

    @Test
    public void withoutSessionTheLoginShows() {
        // Logging out first makes the splash take the login path, whatever session an earlier test
        // left behind.
        ParseUser.logOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        View email = activity.findViewById(R.id.edEmailLogin);
        assertTrue(email.isShown());
        assertEquals(R.id.loginFragment, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void completeAdministratorGoesToTheDrawer() throws Exception {
        signInAdministrator("Zona 1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheDelayRoutesNowhere() throws Exception {
        signInAdministrator("Zona 1");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is torn down before the looper is idled, so the 1000 ms delay ends on a
        // destroyed activity; the assertion shows that nothing was started from it.
        controller.pause().stop().destroy();
        idleFor(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
