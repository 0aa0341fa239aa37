/*
 * Base class for Robolectric tests that drive the real screens against a BackendStandIn started
 * for each test. Each test begins with the backend up, Application.serverURL aimed at it, a fixed
 * ANDROID_ID, and UserSettings reloaded through Application.onCreate. Helpers then type, tap and
 * run the main looper until a condition holds, since network replies arrive asynchronously.
 * account and call create data on the backend directly over HTTP, bypassing the app.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;
import com.fenrovel.me.activity.LoginActivity;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.UserSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: a fresh backend stand-in that Application.serverURL points at, and the
 * app started anew (UserSettings restored from its saved file, as at a real start).
 */
public abstract class AppTest {

    /** A server address where nothing answers, for the failure cases. */
    protected static final String UNREACHABLE = "http://127.0.0.1:1/";

    protected BackendStandIn backend;

    @Before
    public void startBackendAndApp() throws Exception {
        backend = BackendStandIn.start();
        // Set before restartApplication, so every request built afterwards uses this backend;
        // FeedTest points it elsewhere for failure cases and back again.
        Application.serverURL = backend.url();
        // LoginActivity sends the ANDROID_ID as device_id, so a fixed value gives every test the
        // same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        restartApplication();
    }

    @After
    public void stopBackend() {
        // @After runs even when a test fails, so each test's backend is stopped and the next one
        // starts fresh.
        backend.stop();
    }

    /** Forgets the in-memory settings and runs Application.onCreate again, as a new start does. */
    protected static void restartApplication() throws Exception {
        // Reflection reaches the private static field by the name "instance", so renaming it in
        // UserSettings makes this throw NoSuchFieldException.
        Field instance = UserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Runs the main looper until the condition holds, for Ion's callbacks to arrive. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds from the first check; after that the wait fails with an
        // AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs every task already posted to the main looper, and the short sleep then
            // gives background work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static boolean started(Activity from, Class<? extends Activity> next) {
        // peek leaves the intent in place, so polling this repeatedly does not consume it before
        // follow does.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Compares class names, so only the target activity counts, not any other screen that was
        // started.
        return intent != null && next.getName().equals(intent.getComponent().getClassName());
    }

    /** Waits for `from` to start `next`, then creates and shows `next` from that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> next) throws InterruptedException {
        waitUntil(() -> started(from, next));
        // getNextStartedActivity consumes the intent, and setup takes the new activity through
        // create, start and resume so its views exist.
        return Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The message of the alert dialog shown last, or null when none is showing. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the support AlertDialog counts, which is the type MessageAlert builds. A dismissed
        // dialog gives null, so a waiting test keeps waiting.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the login screen, types the credentials and presses the log-in button. */
    protected static LoginActivity logIn(String email, String password) {
        // setup runs onCreate; if UserSettings already holds an account, onCreate logs in on its
        // own before the typed values are used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        // The click runs login(), which reads the fields typed above.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Puts a picture on the device's storage, taps the view that opens the picker and picks it. */
    protected static void pickImage(AppCompatActivity activity, int opener) throws Exception {
        // A copy of an app drawable is placed under Pictures on external storage; REPLACE_EXISTING
        // lets repeated runs overwrite it.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.png");
        photo.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_image_black_24dp.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        activity.findViewById(opener).performClick();
        // Idling lets the picker fragment, found below under the tag "TedBottomPicker", be added
        // before its list is clicked at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) activity.getSupportFragmentManager().findFragmentByTag("TedBottomPicker").getView()).performItemClick(null, 0, 0);
    }

    /** Calls the backend stand-in directly with form fields (name, value, ...), for test data. */
    protected JsonObject call(String path, String... fields) throws Exception {
        // Fields come in name and value pairs and are URL-encoded into a form body, so ("a", "1",
        // "b", "x y") becomes "a=1&b=x+y". An odd number of fields fails at fields[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // setDoOutput together with writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Every helper call must answer with status "SUCCESSFUL"; the whole JSON serves as the
        // failure message.
        assertEquals(answer.toString(), "SUCCESSFUL", answer.get("status").getAsString());
        return answer;
    }

    /** Registers an account on the stand-in with the given tag ids; returns its user id. */
    protected String account(String email, String name, String... tagIds) throws Exception {
        // Every account gets the password "secret1", which is what FeedTest logs in with.
        String id = call("public/accounts/register", "username", name, "email", email, "salted_password", "secret1",
                "first_name", name, "dob", "5-3-1990", "zip_code", "10001", "country_code", "us")
                .getAsJsonObject("responseData").get("user_id").getAsString();
        // The array has two slots for the user id plus two per tag. Tag ids "1" and "4" give six
        // fields: after the id come profile[tags][0][tag_id]=1 and profile[tags][1][tag_id]=4.
        String[] fields = new String[2 + 2 * tagIds.length];
        fields[0] = "profile[user_id]";
        fields[1] = id;
        for (int i = 0; i < tagIds.length; i++) {
            fields[2 + 2 * i] = "profile[tags][" + i + "][tag_id]";
            fields[3 + 2 * i] = tagIds[i];
        }
        call("public/accounts/update-profile", fields);
        // Confirms the backend now knows the email before the id is returned.
        assertNotNull(backend.account(email));
        return id;
    }
}
