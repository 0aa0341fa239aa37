/*
 * A three-page sign-up wizard: a ViewFlow pager shows the pages, and a single continue button has
 * its label and click handler replaced on every page switch, so only the current page's checks run
 * before moving on. The final DONE tap copies the form into the current user, validates it and
 * sends it through UsersSaveService. On the "000" reply the settings are saved and a second,
 * multipart request attaches the selected tags and any picked profile photo; its SUCCESSFUL reply
 * opens PostsActivity. Tags are fetched into tagList, shown as chips in the same order, and chip
 * indexes map back into tagList to build userTags.
 */
package com.fenrovel.me.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenrovel.me.R;
import com.fenrovel.me.adapters.RegisterViewFlowAdapter;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.UserSaveRequest;
import com.fenrovel.me.model.Tag;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.service.GeneralRequestHandler;
import com.fenrovel.me.service.UsersSaveService;
import com.fenrovel.me.util.Utils;
import com.fenrovel.me.widget.MessageAlert;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Implements OnDateSetListener so the date picker opened from the birth-date field reports back
 * through onDateSet.
 */
public class RegisterFlowActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{


    TextView btn_continue;
    TextView btn_call;

    Button new_page;
    public TextView dob1;
    RelativeLayout tags_view;

    TextView tag_showmore;


    private ImageView btn_single_show;
    private LinearLayout tags_scrool;


    Utils utils;
    String hcode;
    HashMap<String, String> params;
    Uri myUri;

    /**
     * Starts as a fresh User but onCreate replaces it with the user held by UserSettings, so
     * setParams writes the form into that object before it is sent.
     */
    private static User currentUser = new User();
    Intent i;
    ChipCloud chipCloud;
    private ProgressDialog progressDialog;
    SharedPreferences sharedpreferences;
    private MaterialEditText firstName,lastName,email,password,retypepassword,promo_code,username,zipcode;
    TextView btncode;
    Spinner usertype;
    LinearLayout.LayoutParams lParams1;
    TextWatcher postquestion_textwatcher;




    MaterialEditText pass,cpass,vcode,editText1;
    public String phone;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private TelephonyManager mngr;

    Toolbar toolbar;


    LinearLayout.LayoutParams lParams2;

    private DatePickerDialog dpd;
    private ViewFlow viewFlow;
    /**
     * Set only by the image picker; when true, setTags uploads the file at myUri's path as the
     * profile picture.
     */
    Boolean pickedFromGallery = false;

    /**
     * Holds every fetched tag in chip order, so chip index k always names tagList.get(k); userTags
     * holds only the selected ones.
     */
    private ArrayList<Tag> tagList = new ArrayList<>();
    private ArrayList<Tag> userTags = new ArrayList<>();
    private String simcode = "";

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_patient_base_layout_2);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Must run before getTags and setParams, which read the token and fill fields on this
        // object.
        currentUser = UserSettings.getInstance().getCurrentUser();
        sharedpreferences =getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);



        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        // The adapter supplies the wizard pages and the flow opens on page 0, matching the NEXT
        // label set on the button below.
        viewFlow.setAdapter(new RegisterViewFlowAdapter(this),0);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);

        StrictMode.enableDefaults();



        username = (MaterialEditText) findViewById(R.id.input_username);
        password = (MaterialEditText) findViewById(R.id.input_password);
        email = (MaterialEditText) findViewById(R.id.input_email);
        zipcode = (MaterialEditText) findViewById(R.id.input_zip_code);


        chipCloud = (ChipCloud) findViewById(R.id.chip_cloud);

        tag_showmore = (TextView) findViewById(R.id.tag_showmore);

        tags_view =(RelativeLayout) findViewById(R.id.tags_view);
        // The fetch is asynchronous, so the chips appear later; the chip listener is attached
        // right away and only reacts once chips exist.
        getTags();
        onTagClicklistener();




        dob1=(TextView)findViewById(R.id.input_pat_dob);


        // The picker opens on today's date; the chosen date reaches dob1 through onDateSet.
        dob1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                dpd = DatePickerDialog.newInstance(
                        RegisterFlowActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setAccentColor(Color.parseColor("#662e91"));
                dpd.setTitle("Date of Birth");
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });


        btn_continue = (TextView) findViewById(R.id.btncontinue);
        btn_continue.setText("NEXT");
        btn_continue.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // This first handler serves until the first page switch installs a page-specific
                // one. With the label just set to NEXT it runs the same page-0 checks: an email of
                // fewer than 2 characters, for example "a", is refused, as is a password shorter
                // than 6.
                if(btn_continue.getText().equals("DONE")){
                    register();
                }else{
                    if(email.getText().toString().length()<2)
                        email.setError("Please input your email");
                    else if (password.getText().toString().length()<6)
                        password.setError("Your password must be at least 6 characters long");
                    else
                        viewFlow.moveToScreen(1);
                }

            }
        });
        // Wires the profile photo view to the bottom image picker that sets myUri.
        setSingleShowButton();

        // Each page of the flow validates its own fields before moving on
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            // Each switch replaces the button's click listener, so the handler always matches the
            // page now shown; position + 1 moves exactly one page forward.
            public void onSwitched(View v, int position) {
                if (position == 0){
                    btn_continue.setText("NEXT");
                    btn_continue.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                            if(email.getText().toString().length()<2)
                                email.setError("Please input your email");
                            else if (password.getText().toString().length()<6)
                                password.setError("Your password must be at least 6 characters long");
                            else
                                viewFlow.moveToScreen(position + 1);
                        }
                    });}
                if (position == 1){
                    btn_continue.setText("NEXT");
                    btn_continue.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                            if(username.getText().toString().length()<2)
                                username.setError("Please input your Legal Name");
                            else if (dob1.getText().toString().contains("Date") )
                                dob1.setError("Please input your date of birth");
                            else
                                viewFlow.moveToScreen(position + 1);
                        }
                    });}
                if (position == 2){
                    // The keyboard is hidden when the last page is reached, and the label becomes
                    // DONE.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    btn_continue.setText("DONE");
                    btn_continue.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                            // paramsAreValid first copies the form into currentUser, so register
                            // sends what was just validated.
                            if (paramsAreValid()) {
                                Log.d("RegisterParams", currentUser.getDevice_id());
                                register();
                            }

                        }
                    });
                }

            }
        });





        // Retries the tag fetch; a successful answer rebuilds the chips and hides this link.
        tag_showmore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                getTags();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // CLEAR_TOP returns to a LoginActivity already in the stack instead of stacking a
                // second one on top.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        // The default handling finishes this screen; LoginActivity is then started with CLEAR_TOP,
        // as the toolbar's home button does.
        super.onBackPressed();
        Intent intent = new Intent(this,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Set the title of the toolbar
        toolbar.setTitle("Sign Up");
    }


    /**
     * Checks run in order and only the first failure is shown, after which false is returned. For
     * example, an empty password shows "Enter your password", while "abc" shows the 6-character
     * message. Having no tag selected is reported last.
     */
    private boolean paramsAreValid() {
        setParams();
        if (currentUser.getUsername().length() == 0) {
            MessageAlert.showMessage("Please enter your legally registered  name", RegisterFlowActivity.this);
        }  else if (currentUser.getDob().length() == 0) {
            MessageAlert.showMessage("Please enter your date of birth", RegisterFlowActivity.this);
        }else if (currentUser.getPassword().length() == 0) {
            MessageAlert.showMessage("Enter your password", RegisterFlowActivity.this);
        } else if (currentUser.getPassword().length() < 6) {
            MessageAlert.showMessage("Your password must be at least 6 characters long", RegisterFlowActivity.this);
        } else if (userTags.size()<1) {
            MessageAlert.showMessage("Please select a disease", RegisterFlowActivity.this);
        } else {
            return true;
        }
        return false;
    }

    /**
     * The zipcode field is stored as msisdn. The country code is the SIM's, and falls back to "us"
     * when there is no telephony service or no SIM country. If the lookup throws, the error is
     * only logged and the previous country code stays.
     */
    private void setParams() {
        // The device id and the user type "individual" are fixed values; the birth date is taken
        // as the text shown in dob1.
        currentUser.setUsername(username.getText().toString());
        currentUser.setDevice_id("1234567");
        currentUser.setMsisdn(zipcode.getText().toString());
        currentUser.setEmail(email.getText().toString());
        currentUser.setPassword(password.getText().toString());
        try {
            if (mngr != null && mngr.getSimCountryIso().length() > 0) {
                currentUser.setCountry_code(mngr.getSimCountryIso());
            } else {
                currentUser.setCountry_code("us");
            }
        }catch(Exception e){
            Log.d("country", e.toString());
        }
        currentUser.setUser_type("individual");
        currentUser.setDob(dob1.getText().toString());
    }




    private void onTagClicklistener() {
        chipCloud.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // The index comes from the chip cloud, whose chips were added in tagList order, so
                // it picks the matching Tag.
                userTags.add(tagList.get(index));
            }

            @Override
            public void chipDeselected(int index) {
                // ArrayList.remove(Object) removes the first element equal to this Tag, so
                // deselecting undoes the matching selection.
                userTags.remove(tagList.get(index));
            }
        });
    }


    private void getTags() {
        Log.d("TagsParams",currentUser.getDevice_id());
        // Sends the current user's keycode in the KOBYTKN header and expects a JSON object in
        // reply.
        Ion.with(this)
                .load("GET", Application.serverURL + "public/setups/get-all-tags")
                .setHeader("KOBYTKN", currentUser.getKeycode())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        try {
                            // Rethrowing sends network and parse errors into the catch below,
                            // where they are only logged and the chips stay as they were.
                            if (e != null) {
                                throw e;
                            } else {
                                Log.i("tagResponse", response.toString());
                                // Only the status "SUCCESSFUL" fills the chips; a missing status
                                // or field throws and lands in the catch block.
                                if (response.get("status").getAsString().equals("SUCCESSFUL")) {
                                    JsonArray returnedData = response.getAsJsonArray("responseData");
                                    // Chips, tagList and the selection are rebuilt together, so a
                                    // second answer ("show more" during the first fetch) keeps
                                    // chip indexes within tagList.
                                    tagList.clear();
                                    userTags.clear();
                                    chipCloud.removeAllViews();
                                    for (int k = 0; k < returnedData.size(); k++) {
                                        JsonObject feedObjects = returnedData.get(k).getAsJsonObject();
                                        Tag tag = new Tag();
                                        tag.setTag_id(feedObjects.get("tag_id").getAsString());
                                        // Names are trimmed before they become chip labels.
                                        tag.setName(feedObjects.get("tag").getAsString().trim());
                                        tagList.add(tag);
                                    }
                                    chipCloud.addChips(convertTagListToArray(tagList));
                                    // The "show more" link is hidden only after a successful load,
                                    // so after a failure it stays available as a retry.
                                    tag_showmore.setVisibility(View.GONE);
                                } else {
                                    MessageAlert.showMessage(response.get("message").getAsString(), RegisterFlowActivity.this);
                                }
                            }
                        } catch (Exception ex) {
                            Log.i("tagResponseERROR", ex.toString());
                        }

                    }
                });
    }

    //convert tag list to array to fill the chip cloud
    private String[] convertTagListToArray(ArrayList<Tag> tagArrayList) {
        // Keeps the size and order of the list, which is what lets chip indexes be used directly
        // as tagList indexes.
        String[] tagArray = new String[tagArrayList.size()];
        for (int i = 0; i < tagArray.length; i++) {
            tagArray[i] = tagArrayList.get(i).getName();
        }
        return tagArray;
    }

    /**
     * Called after the last page's checks pass; the selected tags are recorded as recent ones
     * before the save request is sent.
     */
    public void register(){
        //selected tags are stored as recent tags
        for (Tag att : userTags) {
            UserSettings.getInstance().addRecentTags(att);
        }
        GeneralRequestHandler handler = new GeneralRequestHandler(this, "signing up") {
            @Override
            protected void processMessage(Message message) {

                String info = message.getData().getString("info");
                // A missing info value is ignored with no message; "000" is handled as success,
                // and any other value is shown to the user as the error text.
                if(info != null) {
                    if (info.equalsIgnoreCase("000")) {
                        // The settings are saved before setTags starts the second request, which
                        // needs the user's id and keycode.
                        Utils.saveSettingsInstance(UserSettings.getInstance(), UserSettings.class, RegisterFlowActivity.this);
                       setTags();

                    } else {
                        MessageAlert.showMessage(info,RegisterFlowActivity.this);
                    }
                }
            }
        };

            // The progress dialog is shown before the request is sent through UsersSaveService.
            handler.showProgressDialog();

        new UsersSaveService(handler).processRequest(new UserSaveRequest(currentUser));
    }




    private boolean isNetworkAvailable () {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The month from the picker counts from zero, hence the + 1, and there is no zero padding:
        // year 1990, month 2, day 5 gives "5-3-1990".
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
        // Only the dialog created by the birth-date field updates dob1.
        if(view==dpd)
            dob1.setText(date);

    }

    private void setTags() {
        // Numbers the multipart tag fields: with two selected tags the keys are
        // profile[tags][0][tag_id] and profile[tags][1][tag_id].
        int i = 0;
        Log.d("SetTagParams: userID",currentUser.getId());
        Log.d("SetTagParams: userTags",userTags.toString());

        Builders.Any.B ionBuilder = Ion.with(this).load("POST", Application.serverURL + "public/accounts/update-profile");
        // The user id and tag ids are sent as multipart form fields in the same POST as the
        // optional picture.
        ionBuilder.setMultipartParameter("profile[user_id]", currentUser.getId());
        for (Tag att : userTags) {
            ionBuilder.setMultipartParameter("profile[tags][" + i + "][tag_id]", att.getTag_id());
            Log.d("SetTagParams:", "profile[tags][" + i + "][tag_id]   " + att.getTag_id());
            i++;
        }
        if (pickedFromGallery) {
            // The picked image is read from the file path inside its Uri and attached under
            // profile_pic.
            File imageFile = new File(myUri.getPath());
            ionBuilder.setMultipartFile("profile_pic", imageFile);
        }
        // The same KOBYTKN token header as the tag fetch identifies the user.
        ionBuilder.addHeader("KOBYTKN", currentUser.getKeycode());
        ionBuilder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject response) {
                try {
                    if(e!= null){
                        // Rethrowing routes request errors into the catch below, which tells the
                        // user that the account exists but the tags were not saved.
                        throw e;
                    } else {
                        Log.i("setTagResponse", response.toString());
                        // Only SUCCESSFUL leads on to PostsActivity. Any other status stays on
                        // this screen and shows the server's message.
                        if (response.get("status").getAsString().equals("SUCCESSFUL")) {
                            for (Tag att : userTags) {
                                UserSettings.getInstance().addRecentTags(att);
                            }
                            // NEW_TASK together with CLEAR_TOP opens the posts screen once the
                            // profile update succeeds.
                            Intent intent = new Intent(RegisterFlowActivity.this,PostsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            MessageAlert.showMessage(response.get("message").getAsString(), RegisterFlowActivity.this);
                        }
                    }
                } catch (Exception ex){
                    Log.i("setTagResponseERROR",ex.toString());
                    // The account exists by now, so signing up again would be refused.
                    MessageAlert.showMessage("Your account was created, but your tags were not saved. Please log in and select your tags", RegisterFlowActivity.this);
                }

            }
        });
    }


    private void setSingleShowButton(){
        // The profile photo view itself is the tap target for picking an image.
        btn_single_show = (ImageView) findViewById(R.id.profile_photo);

        btn_single_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(RegisterFlowActivity.this)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                // Recording the flag and the Uri here is what makes setTags upload
                                // the file; Glide shows the chosen image as a preview in the same
                                // view.
                                pickedFromGallery = true;
                                myUri=uri;
                                Glide.with(RegisterFlowActivity.this).load(uri).into(btn_single_show);
                            }
                        }).create();

                tedBottomPicker.show(getSupportFragmentManager());
            }
        });
    }


}
