/*
 * Collects an email and password, copies them with the device's ANDROID_ID onto the shared current
 * User from UserSettings, and hands that user to UserCredService wrapped in a UserRequest. The
 * reply comes back as a Message to a GeneralRequestHandler, and its "info" value decides between
 * opening PostsActivity and showing an alert. When a stored account exists, onCreate fills the
 * fields from it and calls login() without a tap. A saved user therefore goes through the same
 * path as typed input.
 */
package com.fenrovel.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenrovel.me.R;
import com.fenrovel.me.fragment.ResetFragment;
import com.fenrovel.me.http.UserRequest;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.service.GeneralRequestHandler;
import com.fenrovel.me.service.UserCredService;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Logs the user in with email and password, or at once with a stored account. Links lead to
 * sign-up and to the password reset.
 */
public class LoginActivity extends AppCompatActivity {

    private MaterialEditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (MaterialEditText) findViewById(R.id.input_email);
        password = (MaterialEditText) findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(LoginActivity.this, RegisterFlowActivity.class);
            }
        });
        findViewById(R.id.link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset screen is added over the login form in R.id.container and put on the
                // back stack, so Back removes it and returns to the form.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new ResetFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        UserSettings settings = UserSettings.getInstance();
        // This runs only on a fresh start; when a Bundle comes back after a rotation or restore,
        // the automatic login is skipped and the request is not sent twice. The fields are filled
        // before login() because login() reads them back rather than using the stored values
        // directly.
        if (savedInstanceState == null && settings.userAccountExists()) {
            email.setText(settings.getCurrentUser().getEmail());
            password.setText(settings.getCurrentUser().getPassword());
            login();
        }
    }

    /**
     * Puts the entered credentials on the current user and sends them to UserCredService. "000"
     * opens the news feed; any other answer is shown.
     */
    private void login() {
        // The current User is changed in place, so every holder of UserSettings' user sees the new
        // email, password and device id, whatever the reply turns out to be.
        User user = UserSettings.getInstance().getCurrentUser();
        // Only the email is trimmed; a password with surrounding spaces is sent as typed.
        user.setEmail(email.getText().toString().trim());
        user.setPassword(password.getText().toString());
        user.setDevice_id(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        GeneralRequestHandler handler = new GeneralRequestHandler(this, "logging in") {
            @Override
            protected void processMessage(Message message) {
                String info = message.getData().getString("info");
                // "info" is the key Utils.generateMessage writes. Calling equals on the literal
                // also copes with a null info, which is what Utils.generateErrorMessage puts
                // there.
                if ("000".equals(info)) {
                    startActivity(new Intent(LoginActivity.this, PostsActivity.class));
                    // finish() drops the login screen, so Back from the feed does not return here.
                    finish();
                } else {
                    MessageAlert.showMessage(info, LoginActivity.this);
                }
            }
        };
        // The dialog is shown before the request starts, so it is up before any reply can arrive.
        handler.showProgressDialog();
        new UserCredService(handler).processRequest(new UserRequest(user));
    }
}
