package com.mellalix.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the local back end's REST API with the master key, waiting for Parse,
 * and a fresh Parse set-up for each test.
 */
abstract class Backend {

    static final String SERVER = "http://localhost:1337/parse/";

    /** Android grants the manifest's normal permissions at install; Robolectric leaves it to us. */
    @Before
    public void grantNormalPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /** Sends a request with the master key and returns the JSON answer. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "control");
        connection.setRequestProperty("X-Parse-Master-Key", "control-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    /** Signs up a user on the server with these fields; returns the answer with its session token. */
    static JSONObject createUser(String email, String password, JSONObject fields) throws Exception {
        JSONObject user = fields == null ? new JSONObject() : fields;
        user.put("username", email).put("email", email).put("password", password);
        JSONObject answer = call("POST", "users", user);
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
        return ParseUser.become(user.getString("sessionToken"));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Lets time pass on the main looper, as for the splash's delay. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
