/*
 * Logs the current user in with stored credentials through Ion and records the profile and tags
 * the server returns. processRequest starts a thread for a RequestProcessor, whose run posts
 * email, salted password and device id to the login endpoint, with the keycode in a header. On a
 * "SUCCESSFUL" status the callback updates the user's id, username and picture id, collects the
 * tags, saves UserSettings and sends "000" to the handler. Any other status sends the server's
 * "message" text instead. Every exception, from transport or from a missing JSON key, is sent
 * through generateErrorMessage.
 */
package com.fenrovel.me.service;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.Request;
import com.fenrovel.me.model.Tag;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;

import java.util.ArrayList;

public class UserCredService extends Service {

    public UserCredService(Handler handler) {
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
         * Read from UserSettings when the processor is built, before the thread starts.
         */
        User user = UserSettings.getInstance().getCurrentUser();
        /**
         * Belongs to this processor alone, so each request starts with an empty list.
         */
        private ArrayList<Tag> tagList = new ArrayList<>();
        private final Request request;

        public RequestProcessor(final Request request) {

            super();
            this.request = request;

        }

        @Override
        public void run() {

            // toString needs a non-null device id and email; a null one throws here on the worker
            // thread, before the request is built and outside the callback's catch.
            Log.d("LoginParams", user.getDevice_id().toString());
            Log.d("LoginParams", user.getEmail().toString());

            Builders.Any.B ionBuilder = Ion.with(Application.getAppContext())
                    .load("POST", Application.serverURL+"public/accounts/login");

            ionBuilder.setBodyParameter("email", user.getEmail());
            ionBuilder.setBodyParameter("salted_password", user.getPassword());
            ionBuilder.setBodyParameter("device_id", user.getDevice_id());
            // The keycode travels as a header, not as a body parameter like the credentials above.
            ionBuilder.addHeader("KOBYTKN", user.getKeycode());


            // The body is parsed as a Gson JsonObject; the callback receives either an exception
            // or the parsed result.
            ionBuilder.asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            try {

                                // Rethrowing sends a transport failure to the catch below, which
                                // hands it to the handler to report.
                                if(e != null){
                                    throw e;
                                }



                                Log.i("LoginResponse",result.toString());



                               // The match is exact and case-sensitive. A missing "status" makes
                               // get return null, and the NullPointerException from getAsString is
                               // handled by the catch below.
                               if(result.get("status").getAsString().equals("SUCCESSFUL") ) {


                                   JsonObject returnedData= result.getAsJsonObject("responseData");

                                   user.setId(returnedData.get("user_id").getAsString());
                                   user.setUsername(returnedData.get("username").getAsString());
                                   user.setBlob_id(returnedData.get("profile_pic").getAsString());
                                   // Each tag is added both to the recent tags in UserSettings and
                                   // to this processor's tagList. A missing "tag_id" or "tag" key
                                   // stops the loop and skips the save; the catch reports it.
                                   JsonArray tagsArray = returnedData.getAsJsonArray("tags");


                                   for(int k=0;k<tagsArray.size();k++){


                                       JsonObject tagObjects =tagsArray.get(k).getAsJsonObject();

                                       Tag tag= new Tag();

                                       tag.setTag_id(tagObjects.get("tag_id").getAsString());
                                       tag.setName(tagObjects.get("tag").getAsString());
                                       Log.d("UserTags:",tag.getTag_id());

                                       UserSettings.getInstance().addRecentTags(tag);
                                       tagList.add(tag);

                                   }

                                   Log.d("TagList",tagList.toString());
                                   // The settings are saved here, after the tags were added, and
                                   // before setCurrentUser runs on the next line.
                                   Utils.saveSettingsInstance(UserSettings.getInstance(),UserSettings.class, Application.getAppContext());
                                   UserSettings.getInstance().setCurrentUser(user);


                                   UserCredService.this.handler.sendMessage(utils.generateMessage("000"));


                               }else{
                                   // Any status other than "SUCCESSFUL" forwards the server's own
                                   // "message" text; if that key is missing, the catch reports the
                                   // exception instead.
                                   UserCredService.this.handler.sendMessage(utils.generateMessage(result.get("message").getAsString()));
                               }


                            } catch (Exception e1) {
                                Log.i("LoginResponseERROR",e1.toString());
                                // Exceptions go through generateErrorMessage, while the success
                                // and status texts above go through generateMessage.
                                UserCredService.this.handler.sendMessage(utils.generateErrorMessage(e1));
                            }


                        }
                    });




        }
    }

}
