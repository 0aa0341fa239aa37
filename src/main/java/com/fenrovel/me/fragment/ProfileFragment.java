/*
 * Loads the current user's account details and shows them as text on the profile screen.
 * onCreateView shows a progress dialog and binds the text views, and onViewCreated then calls
 * pupulateListView, whose POST reply fills in name, email, date of birth, zip code, country and
 * tags. Every outcome of the callback closes the dialog through hidePDialog. A failure opens an
 * alert that cannot be cancelled, and its button repeats the request.
 */
package com.fenrovel.me.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eschao.android.widget.elasticlistview.ElasticListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenrovel.me.R;
import com.fenrovel.me.adapters.MainFeedListAdapter;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.Post;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ProfileFragment extends Fragment{
    private static final String TAG = "HomeFragment";

    //widget
    private ElasticListView mListView;
    private MainFeedListAdapter adapter;
    private RecyclerView mRecyclerView;

    private TextView profile_name;
    private TextView profile_email;
    private TextView profile_dob;
    private TextView profile_zopcode;
    private TextView profile_country;
    private TextView profile_groups;


    private MaterialEditText post_question;
    private ProgressDialog progressDialog;
    User user;
    Utils utils;
    Boolean send = false;

    HashMap<String, String> params;
    TextWatcher postquestion_textwatcher;

    private ImageView post_image;
    private ImageView profile_photo;

    Boolean pickedFromGallery = false;

    // vars
    private ArrayList<Post> mPosts = new ArrayList<>();
    private ArrayList<Post> mPaginatedPhotos = new ArrayList<>();
    private int recursionIterator = 0;

    //Adapter stuff
    private LayoutInflater layoutInflater;
    Uri myUri;
    /**
     * Set only in onCreateView and nulled by hidePDialog, so a retry from the alert runs without a
     * progress dialog.
     */
    ProgressDialog pDialog;

    private int resultsCount = 0;
    private JSONArray mMasterStoriesArray;

    private ArrayList<UserSettings> mUserAccountSettings;

    private ArrayList<String> mFollowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        user = UserSettings.getInstance().getCurrentUser();

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Shown before the request starts in onViewCreated, and closed by its callback.
        pDialog.show();

        profile_name = view.findViewById(R.id.profile_name);
        profile_email = view.findViewById(R.id.profile_email);
        profile_dob = view.findViewById(R.id.profile_dob);
        profile_zopcode = view.findViewById(R.id.profile_zipcode);
        profile_country = view.findViewById(R.id.profile_country);
        profile_groups = view.findViewById(R.id.profile_groups);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the text views the reply fills are already bound.
        pupulateListView();

    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setTitle("Profile");
    }

    /**
     * Sends the user id as a form field and the keycode as a header; the request uses the
     * application context rather than the fragment.
     */
    private void pupulateListView() {

        Log.d("params[user_id]", user.getId());

        Ion.with(Application.getAppContext())
                .load("POST", Application.serverURL + "public/accounts/return-user-by")
                .addHeader("KOBYTKN", user.getKeycode())
                .setBodyParameter("params[user_id]", user.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            if (e != null) throw e;

                            // Closed here once the request has returned without a transport error;
                            // the catch closes it on the other paths.
                            hidePDialog();

                            Log.i("setTagResponse", result.toString());

                            if (result.get("status").getAsString().equals("SUCCESSFUL")) {
                                JsonObject returnedData = result.getAsJsonObject("responseData");

                                // Every field read here must be present and non-null, or
                                // getAsString throws and the catch shows the retry alert.
                                profile_name.setText(returnedData.get("first_name").getAsString());
                                profile_email.setText(returnedData.get("email").getAsString());
                                profile_dob.setText(returnedData.get("dob").getAsString());
                                profile_zopcode.setText(returnedData.get("zip_code").getAsString());

                                JsonObject user_country = returnedData.getAsJsonObject("country");
                                JsonArray userTags = returnedData.getAsJsonArray("tags");
                                profile_country.setText(user_country.get("country_name").getAsString());

                                // Puts a comma and a space after every tag name: tags "a" and "b"
                                // give "a, b, ", and no tags give an empty text.
                                String tags = "";
                                for (int k = 0; k < userTags.size(); k++) {
                                    JsonObject tagObjects = userTags.get(k).getAsJsonObject();

                                    tags += tagObjects.get("tag").getAsString() + ", ";

                                }

                                profile_groups.setText(tags);

                            } else {
                                // Shows the server's message without offering a retry.
                                MessageAlert.showMessage(result.get("message").getAsString(), getActivity());
                            }
                        } catch (Exception er) {
                            hidePDialog();
                            Log.i("setTagResponseERROR", er.toString());
                            // The answer also arrives after the user left the profile.
                            if (isAdded())
                                showAlert("Your profile could not be loaded");
                        }


                    }
                });

    }

    /**
     * Clears the field after dismissing, so later calls do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }



    /**
     * The dialog can only be closed with its button, and pressing that button sends the profile
     * request again.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle("Something Went Wrong!")
                .setCancelable(false)
                .setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                pupulateListView();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
