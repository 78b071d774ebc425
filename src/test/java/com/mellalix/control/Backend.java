/*
 * A shared test base that talks to a locally running Parse server in two ways. It calls the REST
 * API directly with the master key to create users, files, installations and sessions as fixtures,
 * and it drives the app's own screens under Robolectric. Every test gets network permission before
 * it runs and a torn-down Parse client after it, so the next test initializes Parse afresh. The
 * waiting helpers drive the main looper, since Parse callbacks are posted there and run only when
 * it is idled.
 */
package com.mellalix.control;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hootsuite.nachos.NachoTextView;

import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the local back end's REST API with the master key, waiting for Parse,
 * and a fresh Parse set-up for each test.
 */
abstract class Backend {

    /**
     * Every REST call is this base plus a relative path such as users or sessions.
     */
    static final String SERVER = "http://localhost:1337/parse/";

    /** Android grants the manifest's normal permissions at install; Robolectric leaves it to us. */
    @Before
    public void grantNormalPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void resetParse() {
        // Destroying Parse after each test lets the next test's application initialize it again
        // from a clean state.
        ParseReset.destroy();
    }

    /** Sends a request with the master key and returns the JSON answer. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        // The application id and master key must match the test server's configuration; the master
        // key bypasses class and object permissions.
        connection.setRequestProperty("X-Parse-Application-Id", "control");
        connection.setRequestProperty("X-Parse-Master-Key", "control-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Error answers are read from the error stream, so a 4xx or 5xx status returns Parse's
        // JSON error instead of throwing.
        InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole body one token; an empty body becomes an empty JSON
        // object.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** Signs up a user on the server with these fields; returns the answer with its session token. */
    static JSONObject createUser(String email, String password, JSONObject fields) throws Exception {
        // The caller's fields object is reused and changed in place.
        JSONObject user = fields == null ? new JSONObject() : fields;
        // A repeated email gives an error answer without sessionToken, since Parse rejects a taken
        // username; newEmail avoids that.
        user.put("username", email).put("email", email).put("password", password);
        JSONObject answer = call("POST", "users", user);
        // The sign-up answer carries objectId and sessionToken but not the email, so the email is
        // added.
        return answer.put("email", email);
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@control.test";
    }

    /** An administrator with a complete profile, made the signed-in user of the app. */
    static ParseUser signInAdministrator(String ciudad) throws Exception {
        JSONObject user = createUser(newEmail(), "secret", new JSONObject()
                .put("Administrador", true).put("AdmCompleto", true)
                .put("nombre", "ana maria").put("Ciudad", ciudad));
        // become makes this user the app's current user without going through the login screen.
        return ParseUser.become(user.getString("sessionToken"));
    }

    /**
     * Signs the administrator in through the login screen with this zone, as a person would, and
     * opens the DrawerActivity that the login starts.
     */
    static DrawerActivity signInToDrawer(String email, String zona) throws Exception {
        // Logging out first clears any user that an earlier step made current.
        ParseUser.logOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the splash delay elapse before the fields are filled.
        idleFor(1000);
        ((EditText) main.findViewById(R.id.edEmailLogin)).setText(email);
        ((EditText) main.findViewById(R.id.edPasswordLogin)).setText("secret");
        ((NachoTextView) main.findViewById(R.id.edZonas)).setText(Collections.singletonList(zona));
        main.findViewById(R.id.sign_in_button).performClick();
        // The login is done when MainActivity finishes itself after starting the drawer.
        waitFor(main::isFinishing);
        // The drawer is built from the very intent the login started, extras included.
        Intent started = shadowOf(main).getNextStartedActivity();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, started).setup().get();
        // Idling with no delay runs what the drawer posted during setup.
        idleFor(0);
        return drawer;
    }

    /** An administrator with a complete profile in that zone; returns the server's answer. */
    static JSONObject createAdministrator(String email, String zona) throws Exception {
        return createUser(email, "secret", new JSONObject().put("Administrador", true)
                .put("AdmCompleto", true).put("nombre", "ana maria").put("Ciudad", zona)
                .put("telefono", "555-0101"));
    }

    /** The pushes that the back end's push stand-in has recorded, oldest first. */
    static List<JSONObject> pushes() throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        // The path is relative to the test's working directory; with no file yet, the list is
        // empty, and each line is one JSON push.
        File log = new File("server/data/pushes.jsonl");
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath())) {
                pushes.add(new JSONObject(line));
            }
        }
        return pushes;
    }

    /** An installation of another device, linked to that user, that can receive pushes. */
    static void createInstallation(String userId, String zona) throws Exception {
        // The random installationId keeps installations apart; the user pointer and Ciudad are
        // stored on the installation, where push queries can match them.
        call("POST", "installations", new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString()).put("deviceToken", "token-" + userId)
                .put("Ciudad", zona).put("user", pointer("_User", userId)));
    }

    /** Ends the signed-in user's session on the server, so that the app's next request fails. */
    static void endSession() throws Exception {
        // The session row is found by its token through a URL-encoded where clause; reading
        // sessions needs the master key.
        JSONObject sessions = call("GET", "sessions?where=" + java.net.URLEncoder.encode(
                "{\"sessionToken\":\"" + ParseUser.getCurrentUser().getSessionToken() + "\"}", "UTF-8"), null);
        // Deleting the first match invalidates the token, so later requests made with it are
        // refused.
        call("DELETE", "sessions/" + sessions.getJSONArray("results").getJSONObject(0).getString("objectId"), null);
    }

    /** The title of the latest alert dialog, or null when none has shown. */
    static String dialogTitle() {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    static JSONObject pointer(String className, String objectId) throws Exception {
        // A Parse pointer in REST form, for fields that link to another object.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** A PNG image of that size. */
    static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // The pixels are left as created; only the width and height differ between calls.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Uploads a PNG of that size; returns it as a File field value. */
    static JSONObject uploadFile(int width, int height) throws Exception {
        // Parse stores the upload under a generated name built from foto.png, and its answer gives
        // that name and the url.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "files/foto.png").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "control");
        connection.setRequestProperty("X-Parse-Master-Key", "control-master-key");
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(png(width, height));
        }
        // A failed upload throws here, since the error stream is not read.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // Adding __type File turns the upload answer into a value that a File field accepts.
            return new JSONObject(scanner.next()).put("__type", "File");
        }
    }

    /** Uploads a PNG of that size and makes it the user's foto. */
    static void uploadPhoto(String userId, int width, int height) throws Exception {
        // The master key lets this update another user's record without that user's session.
        call("PUT", "users/" + userId, new JSONObject().put("foto", uploadFile(width, height)));
    }

    /** Whether the image view shows a loaded photo rather than the ic_profile placeholder. */
    static boolean isPhoto(android.widget.ImageView view) {
        android.graphics.drawable.Drawable placeholder = view.getContext().getDrawable(R.mipmap.ic_profile);
        // Drawables from the same resource share a ConstantState, so a different one means
        // something other than the placeholder is showing; no drawable at all counts as no photo.
        return view.getDrawable() != null && view.getDrawable().getConstantState() != placeholder.getConstantState();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs the callbacks Parse has posted to the main thread since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping gives background threads, such as Parse's network work, time to answer.
            Thread.sleep(50);
        }
    }

    /** Lets time pass on the main looper, as for the splash's delay. */
    static void idleFor(long millis) {
        // Advances the looper's clock, so delayed messages fall due without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
