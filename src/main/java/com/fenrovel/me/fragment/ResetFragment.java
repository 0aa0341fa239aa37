/*
 * Sends a password-reset request for the email address the user types. onCreateView binds the
 * email field and the button, onViewCreated looks up the chip cloud and attaches the button's
 * click listener, and each click calls sendEmail. sendEmail shows a progress dialog, posts the
 * email with the current user's keycode as a header, and reports the server's answer in a message.
 */
package com.fenrovel.me.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adroitandroid.chipcloud.ChipCloud;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenrovel.me.R;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.Tag;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ResetFragment extends Fragment {

    ChipCloud chipCloud;
    String search_param, search_name, phonenumber, email;
    String search_cat;

    // API base url
    String url = Application.serverURL + "public/";

    HashMap<String, String> params;
    MaterialEditText input_email;
    User user;
    Utils utils;
    JSONArray feedArray;
    int init;
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PRODUCTS = "products";
    private static String Title = "title";
    private static String bitmap = "thumbnailUrl";

    private ArrayList<Tag> tagList = new ArrayList<>();
    private ArrayList<Tag> userTags = new ArrayList<>();
    final String TAG = "Tag Fragment";

    private ProgressDialog pDialog;
    AppCompatButton setResetCode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A current user must exist, because sendEmail reads its keycode.
        user = UserSettings.getInstance().getCurrentUser();
        utils = new Utils(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_password_reset, container, false);


        // The reset button is bound from the btn_login id.
        setResetCode = rootView.findViewById(R.id.btn_login);
        input_email = rootView.findViewById(R.id.input_email);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The widgets are looked up before the click listener is attached.
        initializeWidgets(view);
        eventsListener();
    }
    public void initializeWidgets(View view) {
        chipCloud = (ChipCloud) view.findViewById(R.id.chip_cloud);

    }

    public void eventsListener() {
        onResetClicklistener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onResetClicklistener() {
        setResetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

    }

    /**
     * Sends the field's text exactly as typed; nothing here checks for an empty or malformed
     * address, so the server's reply decides.
     */
    private void sendEmail() {
        // Each call shows a new dialog and stores it in pDialog.
        pDialog = ProgressDialog.show(getActivity(), "Please Wait", "Verifying Email");
        Ion.with(this)
                .load("POST", Application.serverURL + "public/accounts/forgot-password")
                .addHeader("KOBYTKN", user.getKeycode())
                .setBodyParameter("email", input_email.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before the result is read, so the dialog closes on success, on
                        // a server error and on an exception alike.
                        pDialog.dismiss();
                        try {
                            if (e != null) throw e;

                            Log.i("setTagResponse", result.toString());

                            if (result.get("status").getAsString().equals("SUCCESSFUL")) {
                                MessageAlert.showMessage("Email sent Successfully. Please check your email for password reset link", getActivity());
                                // The field is cleared only after a successful send, so a failed
                                // attempt keeps the typed address for a retry.
                                input_email.setText("");

                            } else {
                                MessageAlert.showMessage(result.get("message").getAsString(), getActivity());
                            }
                        } catch (Exception e1) {
                            // Network errors and malformed replies both end here and show one
                            // generic message.
                            Log.i("setTagResponseERROR", e1.toString());
                            MessageAlert.showMessage("The email was not sent. Please try again", getActivity());
                        }
                    }
                });
    }



    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
