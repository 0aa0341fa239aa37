/*
 * Opens the password reset fragment from the login screen and checks both outcomes the backend
 * gives for its email. A known address is accepted and the field is cleared, while an unknown one
 * is refused with the backend's message and left in the field.
 */
package com.fenrovel.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrovel.me.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetTest extends AppTest {

    /** Opens the reset screen from the login screen, sends the email and returns the screen. */
    private View resetFor(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_forgot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset screen is taken as the first fragment in the support manager once the looper
        // has run the transaction that adds it.
        View reset = login.getSupportFragmentManager().getFragments().get(0).getView();
        ((TextView) reset.findViewById(R.id.input_email)).setText(email);
        reset.findViewById(R.id.btn_login).performClick();
        // Every run ends in an alert, success or refusal, so the wait returns in both tests.
        waitUntil(() -> alertMessage() != null);
        return reset;
    }

    @Test
    public void knownEmailIsSentAndFieldCleared() throws Exception {
        account("ann@example.com", "Ann", "1");
        View reset = resetFor("ann@example.com");
        assertEquals("Email sent Successfully. Please check your email for password reset link", alertMessage());
        assertEquals("", ((TextView) reset.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void unknownEmailShowsTheRefusal() throws Exception {
        View reset = resetFor("nobody@example.com");
        assertEquals("No account is registered with this email", alertMessage());
        assertEquals("nobody@example.com", ((TextView) reset.findViewById(R.id.input_email)).getText().toString());
    }
}
