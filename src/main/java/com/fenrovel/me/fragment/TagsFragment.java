/*
 * Loads the available tags from the server, shows their names as chips, records which chips the
 * user selects, and posts the selected tag ids to the user's profile when the button is pressed.
 * tagList holds the fetched tags in response order, and the chip labels are built from it in that
 * same order, so a chip index maps straight to a Tag; userTags holds the current selection.
 * onCreateView starts the fetch and finds the button, then onViewCreated finds the chip cloud and
 * attaches the listeners. The fetch callback runs only after the response arrives and writes into
 * chipCloud, which onViewCreated assigns. Once the server accepts the tags, they are added to the
 * recent tags and PostsActivity is started.
 */
package com.fenrovel.me.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenrovel.me.R;
import com.fenrovel.me.activity.PostsActivity;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.Tag;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class TagsFragment extends Fragment {
    final String TAG = "Tag Fragment";
    ChipCloud chipCloud;

    AppCompatButton addTags;
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_SUCCESS = "success";

    private static String Title = "title";
    private static String bitmap = "thumbnailUrl";
    String search_param;

    String search_name, search_cat;

    HashMap<String, String> params;
    private ProgressDialog pDialog;
    int init;

    String url = "https://server.example/api/public/";
    JSONArray feedArray;
    String email;
    String phonenumber;
    /**
     * Fetched tags in response order; chip k is labelled with tagList.get(k).getName(), so chip
     * listener indexes look up tags here.
     */
    private ArrayList<Tag> tagList = new ArrayList<Tag>();
    /**
     * Tags currently selected, in the order they were clicked; setTags numbers the request keys by
     * this order.
     */
    private ArrayList<Tag> userTags = new ArrayList<Tag>();
    Utils utils;
    User user;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The current user's id and keycode are sent with both server requests made here.
        user = UserSettings.getInstance().getCurrentUser();
        utils = new Utils(getActivity());
        View rootView = inflater
                .inflate(R.layout.fragment_select_tags, container, false);
        addTags = (AppCompatButton) rootView.findViewById(R.id.btn_add_tags);
            // getTags only starts an asynchronous request, so this catch sees only exceptions
            // thrown while building it; response errors are handled in the callback.
            try {
                // request the available tags from the server
                getTags();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before eventsListener, because the chip listener is attached to the chipCloud
        // found here.
        initializeWidgets(view);
        eventsListener();
    }

    /*
    !---------------------------------------------------------------------------------------------
     * initialize view widgets
     *----------------------------------------------------------------------------------------------
     */
    public void initializeWidgets(View view) {
        chipCloud = (ChipCloud) view.findViewById(R.id.chip_cloud);
    }

    /*
    !---------------------------------------------------------------------------------------------
     * read and listen to events when they happen on the screen
     *----------------------------------------------------------------------------------------------
     */
    public void eventsListener() {
        onTagClicklistener();
        onTagSendistener();

    }

    /*
    !---------------------------------------------------------------------------------------------
     * function to track which tag chips have been selected or deselected
     *----------------------------------------------------------------------------------------------
     */
    private void onTagClicklistener() {
        chipCloud.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // The index is the chip's position, which equals the tag's position in tagList;
                // for chips ["news", "sport"], selecting index 1 adds tagList.get(1).
                userTags.add(tagList.get(index));
            }

            @Override
            public void chipDeselected(int index) {
                // ArrayList.remove(Object) removes the first element equal to the tag, matched
                // through Tag's equals.
                userTags.remove(tagList.get(index));
            }
        });
    }

    /*
    !---------------------------------------------------------------------------------------------
     * function to send tags selected tags to server
     *----------------------------------------------------------------------------------------------
     */
    private void onTagSendistener() {
        addTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTags();

            }
        });
    }

    /*
    !---------------------------------------------------------------------------------------------
     * send the selected tags to the user's profile on the server
     *----------------------------------------------------------------------------------------------
     */
    private void setTags() {
        // Counter that numbers the tag entries in the form keys.
        int i = 0;
        Log.d("SetTagParams: userID", user.getId());
        Log.d("SetTagParams: userTags", userTags.toString());
        // Kept in pDialog so the callback can dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "Please Wait", "setting Tags");
        Builders.Any.B ionBuilder = Ion.with(this)
                .load("POST", Application.serverURL + "public/accounts/update-profile");
        ionBuilder.setBodyParameter("profile[user_id]", user.getId());
        for (Tag tag : userTags) {
            // Keys form an indexed array; two selected tags with ids 7 and 9 send
            // profile[tags][0][tag_id]=7 and profile[tags][1][tag_id]=9.
            ionBuilder.setBodyParameter("profile[tags][" + i + "][tag_id]", tag.getTag_id());
            Log.d("SetTagParams:", "profile[tags][" + i + "][tag_id]   "+ tag.getTag_id());
            i++;
        }

        // The user's keycode goes in the KOBYTKN header, as in getTags.
        ionBuilder.addHeader("KOBYTKN", user.getKeycode());

        ionBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject response) {
                // Dismissed before the outcome is checked, so the dialog closes on failures as
                // well.
                pDialog.dismiss();
                try {
                    // handle request exceptions
                    if (e != null) throw e;
                    Log.i("setTagResponse", response.toString());

                    // check response code
                    String status = response.get("status").getAsString();
                    // Any status other than SUCCESSFUL leaves the user on this screen with the
                    // server's message.
                    if (status.equals("SUCCESSFUL")) {
                        MessageAlert.showMessage("Tags added Sucessfully", getActivity());

                        // loop and add tag to recent tags
                        for (Tag tag : userTags) {
                            // Recent tags are updated only after the server confirms the update.
                            UserSettings.getInstance().addRecentTags(tag);
                        }
                        // return to post activity
                        Intent intent = new Intent(getActivity(), PostsActivity.class);
                        // CLEAR_TOP clears activities above an existing PostsActivity in the task,
                        // and NEW_TASK lets the start run as a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        MessageAlert.showMessage(response.get("message").getAsString(), getActivity());
                    }
                } catch (Exception e1) {
                    Log.i("setTagResponseERROR", e1.toString());
                    MessageAlert.showMessage("Your tags were not saved. Please try again", getActivity());
                }
            }
        });
    }

    private void getTags() {
        // Stored in pDialog; hidePDialog closes it when the response arrives.
        pDialog = ProgressDialog.show(getActivity(), "Please Wait", "getting Tags");
        Log.d("TagsParams", "device_id: " + user.getDevice_id());
        Ion.with(getActivity())
                .load("GET", Application.serverURL + "public/setups/get-all-tags")
                .setHeader("KOBYTKN", user.getKeycode())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        hidePDialog();
                        try {
                            // handle request exceptions
                            if (e != null) throw e;
                            Log.i("tagResponse", response.toString());
                            // Read before the status check; getAsJsonArray returns null when the
                            // key is absent, and the array is used only in the success branch.
                            JsonArray returnedData = response.getAsJsonArray("responseData");
                            // check response code
                            String status = response.get("status").getAsString();
                            if (status.equals("SUCCESSFUL")) {

                                // Each entry must have "tag_id" and "tag"; a missing key makes get
                                // return null and getAsString throw, which the catch logs, leaving
                                // the earlier tags in tagList and adding no chips.
                                for (int k = 0; k < returnedData.size(); k++) {
                                    JsonObject feedObjects = returnedData.get(k).getAsJsonObject();
                                    Tag tag = new Tag();
                                    tag.setTag_id(feedObjects.get("tag_id").getAsString());
                                    tag.setName(feedObjects.get("tag").getAsString());

                                    tagList.add(tag);
                                }
                                // Chips are added in one call once the list is complete, so chip
                                // order matches tagList order.
                                chipCloud.addChips(convertTagListToArray());
                            } else {
                                MessageAlert.showMessage(response.get("message").getAsString(), getActivity());
                            }
                        } catch (Exception e1) {
                            // Failures are only logged, and the screen shows no chips.
                            Log.i("tagResponseERROR", e1.toString());
                        }
                    }

                });
    }

    /**
     * Builds the chip labels from tagList in the same order, which keeps chip indexes aligned with
     * tagList; an empty list yields an empty array.
     */
    private String[] convertTagListToArray() {
        int i = 0;
        String[] tagArray = new String[tagList.size()];
        for (Tag tag : tagList) {
            tagArray[i] = tag.getName();
            i++;
        }
        return tagArray;
    }


    /*
 hide pDialog
 */
    private void hidePDialog() {
        // The null check allows calling this when no dialog is showing, and nulling the field
        // stops a second dismiss of the same dialog.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
