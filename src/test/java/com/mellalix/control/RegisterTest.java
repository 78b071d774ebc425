/*
 * Drives RegisterFragment for an administrator whose profile is incomplete, inside the real
 * MainActivity and against the backend. openFromSplash creates such a user, signs in with its
 * session token and lets the splash route to registration. answer, cropFromGallery and pickPlace
 * play the other activities (gallery, camera, crop screen, place picker) by returning their
 * results to MainActivity. The tests cover the ordered form checks, the photo path with its
 * permission dialog, upload success and failure, a save cancelled by leaving the screen, a full
 * save with its server fields, installation channel and local pins, and the privacy dialog.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.events.CircleBitmapDrawable;

import com.hootsuite.nachos.NachoTextView;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** RegisterFragment: the way in, the profile, its checks, permissions and the privacy text. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Backend {

    /**
     * Kept so that a test can pause and resume the activity in the middle of a save.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Server object id of the user made by openFromSplash; it is used to read back what the save
     * wrote.
     */
    private String userId;

    /**
     * Grants are made on the application before the fragment checks them. Tests that grant only
     * location see the explanation dialog when they tap the photo.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** An administrator whose profile is not complete, signed in; the app opened from its splash. */
    private RegisterFragment openFromSplash(boolean withPhoto) throws Exception {
        // AdmCompleto false is what sends the splash to registration rather than the drawer. The
        // lower-case name is shown title-cased by the fragment, as the full-save test asserts.
        JSONObject user = createUser(newEmail(), "secret", new JSONObject().put("Administrador", true)
                .put("AdmCompleto", false).put("nombre", "ana maria"));
        userId = user.getString("objectId");
        if (withPhoto) {
            uploadPhoto(userId, 30, 20);
        }
        // become signs in with the returned session token, so the splash finds a current user
        // without going through the login form.
        ParseUser.become(user.getString("sessionToken"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Idles past the splash delay so that the navigation to registration has happened before
        // shown() looks for it.
        idleFor(1000);
        return shown();
    }

    /**
     * The nav host's primary child fragment is the current destination; the cast fails if routing
     * went anywhere other than registration.
     */
    private RegisterFragment shown() {
        idleFor(0);
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return (RegisterFragment) fragment;
    }

    /** Plays the other app: answers the last request with that result. */
    private void answer(int resultCode, Intent data) {
        // Takes the latest startActivityForResult intent and returns the given result for it; the
        // fragment then handles it after the looper is idled.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, resultCode, data);
        idleFor(0);
    }

    /** Picks the point that the place picker opens on, the device's last known location. */
    private void pickPlace(RegisterFragment register) {
        // dir starts the place picker for a result. The picker is then actually built from that
        // intent, its select button is pressed, and its result code and intent are returned to
        // MainActivity.
        register.dir.performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        PlacePickerActivity place = Robolectric.buildActivity(PlacePickerActivity.class, picker).setup().get();
        idleFor(0);
        place.findViewById(R.id.btnSeleccionar).performClick();
        shadowOf(main).receiveResult(picker, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        idleFor(0);
    }

    private static void setLastLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The provider is enabled and a fix is simulated, so a last known location exists when the
        // picker and the fragment ask for one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void theLoginOfAnIncompleteAdministratorOpensRegistration() throws Exception {
        String email = newEmail();
        createUser(email, "secret", new JSONObject().put("Administrador", true).put("AdmCompleto", false));
        // Logging out makes the splash show the login form, whatever session createUser left
        // behind.
        ParseUser.logOut();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        ((EditText) main.findViewById(R.id.edEmailLogin)).setText(email);
        ((EditText) main.findViewById(R.id.edPasswordLogin)).setText("secret");
        ((NachoTextView) main.findViewById(R.id.edZonas)).setText(Collections.singletonList("Zona 1"));
        main.findViewById(R.id.sign_in_button).performClick();
        // The sign-up button appearing shows that logging in as an incomplete administrator leads
        // to registration.
        waitFor(() -> main.findViewById(R.id.btnSignUP) != null);
        assertTrue(shown() instanceof RegisterFragment);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aCompleteProfileIsSavedAndTheDrawerOpens() throws Exception {
        // All three permissions are granted up front, so tapping the photo opens the source list
        // directly, with no explanation dialog.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The saved domicilioLOC latitude of 4.6 comes from this fix, which reaches the fragment
        // through the place picker.
        setLastLocation(4.6, -74.1);
        RegisterFragment register = openFromSplash(false);
        assertEquals("Ana Maria", register.tvname.getText().toString());

        // The photo: from the gallery, through the crop screen, shown round and uploaded.
        CropImageActivity cropper = cropFromGallery(register);
        // Cropped square and brought inside 200 x 200, as the fragment's options ask; shown round.
        Uri cropped = ((com.theartofdev.edmodo.cropper.CropImage.ActivityResult) shadowOf(cropper).getResultIntent()
                .getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")).getUri();
        // Decoding the cropped file checks its size: the 300 x 200 gallery picture comes out as
        // 200 x 200.
        android.graphics.Bitmap square = android.graphics.BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        assertTrue(register.Image.getDrawable() instanceof CircleBitmapDrawable);
        // The sign-up button stays unclickable while the photo uploads, and becomes clickable
        // again once the upload answers.
        assertFalse(register.signUpButton.isClickable());
        waitFor(register.signUpButton::isClickable);

        register.phoneField.setText("555-0101");
        register.addressField.setText("Calle 5 # 10");
        pickPlace(register);
        // Picking a place keeps the typed address text; only its coordinates are used.
        assertEquals("Calle 5 # 10", register.addressField.getText().toString());
        register.checkBox.setChecked(true);
        register.signUpButton.performClick();
        // The save runs after a delay. Idling 3 s lets it start, and the test then waits for the
        // activity to finish and start the drawer.
        idleFor(3000);
        waitFor(main::isFinishing);
        assertEquals(DrawerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The user is read back from the server to check every field the save writes: phone,
        // Estado ACTIVO, the address with its point, AdmCompleto true and the photo as a File.
        JSONObject saved = call("GET", "users/" + userId, null);
        assertEquals("555-0101", saved.getString("telefono"));
        assertEquals("ACTIVO", saved.getString("Estado"));
        assertEquals("Calle 5 # 10", saved.getString("domicilio"));
        assertEquals(4.6, saved.getJSONObject("domicilioLOC").getDouble("latitude"), 0);
        assertTrue(saved.getBoolean("AdmCompleto"));
        assertEquals("File", saved.getJSONObject("foto").getString("__type"));
        // The location field and the user's installation, subscribed to the Supervisor channel,
        // arrive later, so they are polled together until both are present.
        waitFor(() -> {
            try {
                JSONObject user = call("GET", "users/" + userId, null);
                JSONObject installations = call("GET", "installations?where=" + java.net.URLEncoder.encode(
                        "{\"user\":" + pointer("_User", userId) + "}", "UTF-8"), null);
                return user.has("location") && installations.getJSONArray("results").length() == 1
                        && String.valueOf(installations.getJSONArray("results").getJSONObject(0)
                        .optJSONArray("channels")).contains("Supervisor");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // As after a complete login, one object of each of these five classes is pinned for the
        // user; a query error counts as not ready yet.
        for (String state : Arrays.asList("EstadoVisita", "Almuerzo", "Banco", "Oficina", "Estado")) {
            waitFor(() -> {
                try {
                    return ParseQuery.getQuery(state).fromLocalDatastore()
                            .whereEqualTo("User", ParseUser.getCurrentUser()).count() == 1;
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    /** Picks a picture from the gallery and crops it; the upload's answer waits for the main looper. */
    private CropImageActivity cropFromGallery(RegisterFragment register) throws Exception {
        // With the permissions granted, tapping the image opens the source list, where item 1 is
        // the gallery; the photo-permission test uses item 0 for the camera.
        register.Image.performClick();
        AlertDialog sources = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(sources).clickOnItem(1);
        File picture = new File(main.getCacheDir(), "galeria.png");
        // A 300 x 200 PNG in the cache directory is the picture the gallery hands back.
        Files.write(picture.toPath(), png(300, 200));
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The gallery result makes the fragment start the crop screen for a result, with the
        // picked file as its source.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ((android.view.ViewGroup) cropper.cropImageView.getParent()).getChildAt(0).performClick();
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return cropper;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aFailedPhotoUploadIsToldOfAndTheButtonComesBack() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegisterFragment register = openFromSplash(false);
        // The session is ended before the photo is picked. The test then expects the upload to
        // fail with the generic error toast, the progress hidden, the button back, and the photo
        // check still failing.
        endSession();
        cropFromGallery(register);
        assertFalse(register.signUpButton.isClickable());
        waitFor(register.signUpButton::isClickable);
        assertEquals(android.view.View.GONE, register.progreFoto.getVisibility());
        assertEquals(main.getString(R.string.algo_salio_mal), ShadowToast.getTextOfLatestToast());
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.falta_foto_perfil), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChecksComeInOrderOneAtATime() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        setLastLocation(4.6, -74.1);
        RegisterFragment register = openFromSplash(false);
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.falta_foto_perfil), ShadowToast.getTextOfLatestToast());
        // A one-byte ParseFile set directly on the fragment passes the photo check without any
        // upload.
        register.file = new com.parse.ParseFile("perfil.png", new byte[]{1});
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.este_campo_oblig), register.phoneField.getError());
        register.phoneField.setText("555");
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.este_campo_oblig), register.addressField.getError());
        register.addressField.setText("Calle 5");
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.error_message_privacidad), register.checkBox.getError());
        register.checkBox.setChecked(true);
        // Even with the box checked and the address error cleared, the address fails again because
        // no place was picked. Since no save was ever scheduled, handler stays null.
        register.addressField.setError(null);
        register.signUpButton.performClick();
        assertEquals(main.getString(R.string.este_campo_oblig), register.addressField.getError());
        assertNull(register.handler);
    }

    @Test
    public void photoPermissionsAreExplainedAskedAndThenTheCameraIsOffered() throws Exception {
        // Only location is granted, so tapping the photo first shows the explanation dialog.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        RegisterFragment register = openFromSplash(false);
        register.Image.performClick();
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permisiTitle), shadowOf(explanation).getTitle().toString());
        // The explanation's negative button triggers the request, which asks for camera and
        // storage in that order.
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result callback is delivered by hand after the grant; once both are granted, the
        // fragment shows the photo source list.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog sources = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.anadir_foto), shadowOf(sources).getTitle().toString());

        // The camera writes where the provider points it; the crop screen then opens on that image.
        shadowOf(sources).clickOnItem(0);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mellalix.control.provider", output.getAuthority());
        // The capture result carries no data, so the fragment reads the file the provider Uri
        // points at. A 100 x 100 PNG named userId is written under external storage for it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "userId").toPath(), png(100, 100));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        idleFor(0);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // The crop request's source is the same provider Uri the camera was told to write to.
        assertEquals(output, crop.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE").getParcelable("CROP_IMAGE_EXTRA_SOURCE"));
    }

    @Test
    public void anExistingPhotoPassesLeavingCancelsAndAFailedSaveIsToldOf() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        setLastLocation(4.6, -74.1);
        // A photo already on the server passes the photo check, so this save needs no upload.
        RegisterFragment register = openFromSplash(true);
        register.phoneField.setText("555");
        register.addressField.setText("Calle 5");
        pickPlace(register);
        register.checkBox.setChecked(true);
        register.signUpButton.performClick();
        assertTrue(register.progressView.isShown());
        // Pausing during the delayed save cancels it: after 3 s the server still shows AdmCompleto
        // false.
        controller.pause();
        idleFor(3000);
        assertFalse(call("GET", "users/" + userId, null).getBoolean("AdmCompleto"));

        // On resume the form comes back and the progress view is hidden.
        controller.resume();
        assertFalse(register.progressView.isShown());
        assertTrue(register.signupView.isShown());
        // With the session ended the second save fails. The test polls for a toast starting with
        // No Registrado, and the activity stays open.
        endSession();
        register.signUpButton.performClick();
        idleFor(3000);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No Registrado"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void thePrivacyTextIsShown() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        RegisterFragment register = openFromSplash(false);
        main.findViewById(R.id.politicas).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.privacidad), findText(dialog.getWindow().getDecorView()));
    }

    /**
     * Depth-first search for the first TextView longer than 40 characters, which passes over the
     * title and button labels to reach the body text; it returns null if there is none.
     */
    private static String findText(android.view.View view) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 40) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String found = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
