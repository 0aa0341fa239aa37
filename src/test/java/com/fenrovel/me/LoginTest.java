/*
 * Drives LoginActivity under Robolectric and checks where each login ends. A right password
 * reaches PostsActivity and leaves the user and tags in UserSettings across an application
 * restart. A wrong password or an unreachable server shows an alert and starts nothing, and a kept
 * login skips the form. The last test runs one CustomObjectRequest through the application's
 * request queue.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenrovel.me.activity.LoginActivity;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.CustomObjectRequest;
import com.fenrovel.me.model.UserSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void goodLoginOpensFeedAndSavesUserWithTags() throws Exception {
        String id = account("ann@example.com", "Ann", "2");
        follow(logIn("ann@example.com", "secret1"), PostsActivity.class);

        restartApplication();
        UserSettings settings = UserSettings.getInstance();
        assertEquals(id, settings.getCurrentUser().getId());
        assertEquals("Ann", settings.getCurrentUser().getUsername());
        // Tag id 2 is the second seed tag in BackendStandIn, Asthma, and the account was given
        // only that tag.
        assertEquals("Asthma", settings.getRecentTags().get(0).getName());
    }

    @Test
    public void wrongPasswordAndUnreachableServerAreShown() throws Exception {
        account("ann@example.com", "Ann", "2");
        LoginActivity login = logIn("ann@example.com", "wrong-password");
        waitUntil(() -> alertMessage() != null);
        assertEquals("Invalid email or password", alertMessage());
        assertFalse(started(login, PostsActivity.class));

        // Pointing serverURL elsewhere makes the same correct credentials fail, so the second
        // alert comes from the connection error rather than from the backend's refusal.
        Application.serverURL = UNREACHABLE;
        login = logIn("ann@example.com", "secret1");
        waitUntil(() -> alertMessage() != null);
        assertEquals("Connection failure. Please check your internet connection.", alertMessage());
        assertFalse(started(login, PostsActivity.class));
    }

    @Test
    public void storedAccountLogsInAtOnceAfterRestart() throws Exception {
        account("ann@example.com", "Ann", "2");
        follow(logIn("ann@example.com", "secret1"), PostsActivity.class);

        restartApplication();
        // A fresh LoginActivity, with nothing typed, must go on to PostsActivity by itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        follow(again, PostsActivity.class);
    }

    @Test
    public void volleyObjectRequestDeliversTheAnswer() throws Exception {
        // A one-element array lets the listener lambda set the answer, which the polling loop then
        // reads.
        JSONObject[] answer = new JSONObject[1];
        Application.getInstance().addToRequestQueue(new CustomObjectRequest(backend.url() + "public/setups/get-all-tags", null,
                response -> answer[0] = response, null));
        waitUntil(() -> answer[0] != null);
        assertEquals("SUCCESSFUL", answer[0].getString("status"));
    }
}
