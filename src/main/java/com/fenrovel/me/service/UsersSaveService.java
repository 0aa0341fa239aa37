/*
 * Registers the current user with the server through Ion and stores the id it returns.
 * processRequest starts a thread for a RequestProcessor, whose run posts the user's details to the
 * register endpoint with the keycode in a header. On a "SUCCESSFUL" status the callback sets the
 * returned id on the user, makes that user current in UserSettings, saves the settings and sends
 * "000" to the handler. Any other status sends the server's "message" text. Exceptions, including
 * transport failures and missing JSON keys, go through generateErrorMessage.
 */
package com.fenrovel.me.service;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.Request;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;

public class UsersSaveService extends Service {

    public UsersSaveService(Handler handler) {
        super(handler);
    }

    @Override
    public void processRequest(Request request) {
       RequestProcessor processor = new RequestProcessor( request );
        Thread processorThread = new Thread( processor );
        processorThread.start();

    }


    private class RequestProcessor implements Runnable {

        Utils utils = new Utils(Application.getAppContext());
        /**
         * Taken from UserSettings when the processor is constructed, on the caller's thread; every
         * body parameter below is read from this object.
         */
        User user = UserSettings.getInstance().getCurrentUser();


        private final Request request;

        public RequestProcessor(final Request request) {

            super();
            this.request = request;

        }

        @Override
        public void run() {

            Builders.Any.B ionBuilder = Ion.with(Application.getAppContext())
                    .load("POST", Application.serverURL+"public/accounts/register");


            ionBuilder.setBodyParameter("username", user.getUsername());
            ionBuilder.setBodyParameter("user_type", user.getUser_type());
            ionBuilder.setBodyParameter("email", user.getEmail());
            ionBuilder.setBodyParameter("salted_password", user.getPassword());
            ionBuilder.setBodyParameter("device_id", user.getDevice_id());

            // Both name parameters are filled from getUsername, and zip_code is filled from
            // getMsisdn.
            ionBuilder.setBodyParameter("first_name", user.getUsername());
            ionBuilder.setBodyParameter("last_name", user.getUsername());
            ionBuilder.setBodyParameter("dob", user.getDob());
            ionBuilder.setBodyParameter("zip_code", user.getMsisdn());
            ionBuilder.setBodyParameter("country_code", user.getCountry_code());



            Log.d("RegisterParams", user.getDevice_id());
            Log.d("RegisterParams", user.getEmail());


            // The keycode is sent as a header, alongside the body parameters above.
            ionBuilder.addHeader("KOBYTKN", user.getKeycode());


            // The callback receives either the transport exception or the response parsed as a
            // JsonObject.
            ionBuilder.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            try {

                                // A transport failure goes to the catch below, which hands it to
                                // the handler to report.
                                if(e != null){
                                    throw e;
                                }

                                Log.i("setTagResponse",result.toString());

                                // The match with "SUCCESSFUL" is exact. A missing "status" key
                                // makes get return null, and getAsString then throws into the
                                // catch.
                                if(result.get("status").getAsString().equals("SUCCESSFUL") ){

                                    JsonObject returnedData= result.getAsJsonObject("responseData");

                                    user.setId(returnedData.get("user_id").getAsString());
                                    // The user is made current before the save, so the saved
                                    // settings include the new id.
                                    UserSettings.getInstance().setCurrentUser(user);
                                    Utils.saveSettingsInstance(UserSettings.getInstance(),UserSettings.class, Application.getAppContext());


                                    // "000" is the text sent on success; a missing "responseData"
                                    // or "user_id" throws before this and is reported by the catch.
                                    UsersSaveService.this.handler.sendMessage(utils.generateMessage("000"));

                                }else{
                                    // The server's "message" text is forwarded as-is; without that
                                    // key the catch reports the exception.
                                    UsersSaveService.this.handler.sendMessage(utils.generateMessage(result.get("message").getAsString()));
                                }

                            } catch (Exception e1) {
                                Log.i("setTagResponseERROR",e1.toString());
                                // Exceptions are reported with generateErrorMessage, so the
                                // handler can tell them apart from the plain texts.
                                UsersSaveService.this.handler.sendMessage(utils.generateErrorMessage(e1));
                            }


                        }
                    });




        }
    }

}
