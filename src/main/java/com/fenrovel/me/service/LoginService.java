/*
 * Posts a login request built from a Request and reports the result to a Handler as messages.
 * processRequest starts a new thread for a RequestProcessor, whose run builds a POST
 * CustomObjectRequest from the request's URL and post parameters and hands it to the application's
 * request queue. The response listener copies name, type and id fields from the JSON into the
 * current user held by UserSettings and sends a success text. The error listener sends a
 * connection text or a generic failure text instead.
 */
package com.fenrovel.me.service;

import android.os.Handler;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrovel.me.application.Application;
import com.fenrovel.me.http.CustomObjectRequest;
import com.fenrovel.me.http.Request;
import com.fenrovel.me.model.User;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends Service {

    public LoginService(Handler handler) {
        super(handler);
    }

    @Override
    public void processRequest(Request request) {
       // Each call gets its own processor and thread, so several requests can be in flight at
       // once.
       RequestProcessor processor = new RequestProcessor( request );
        Thread processorThread = new Thread( processor );
        processorThread.start();

    }


    private class RequestProcessor implements Runnable {

        Utils utils = new Utils(Application.getAppContext());
        /**
         * Field initialisers run when the processor is constructed, so the user is read on the
         * caller's thread before the worker starts; the listener later changes this same object.
         */
        User user = UserSettings.getInstance().getCurrentUser();

        private final Request request;

        public RequestProcessor(final Request request) {

            super();
            this.request = request;

        }

        @Override
        public void run() {

            // This local utils hides the field of the same name, and the listeners below use it.
            final Utils utils = new Utils(Application.getAppContext());
            CustomObjectRequest ocr = new CustomObjectRequest(com.android.volley.Request.Method.POST, request.getURL(),request.getPostParam(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.i("Peach_Server Response:", response.toString());

                         try {

                            // Only a response carrying "user_id" counts as a login. If user_type,
                            // othernames or surname is then missing, getString throws a
                            // JSONException, which the catch only prints, so the handler gets no
                            // message.
                            if (response.has("user_id")) {

                                Log.i("Peach_user_type:", response.getString("user_type"));
                                RequestProcessor.this.user.setUser_type(response.getString("user_type"));
                                RequestProcessor.this.user.setFirst_name(response.getString("othernames"));
                                RequestProcessor.this.user.setLast_name(response.getString("surname"));
                                RequestProcessor.this.user.setId(response.getString("user_id"));

                                LoginService.this.handler.sendMessage(utils.generateMessage("success"));
                                // The success text is queued before this check; a "doctor" user
                                // also gets doctor_id stored as its device id, while other types
                                // keep the device id they had.
                                if(response.getString("user_type").equals("doctor")){
                                RequestProcessor.this.user.setDevice_id(response.getString("doctor_id"));

                                }


                            } else {
                                LoginService.this.handler.sendMessage(utils.generateMessage("There is no such user. Please check your details and try again."));
                            }



                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only NoConnectionError gets the connection text; every other Volley error,
                    // such as a timeout or a server status, gets the generic text.
                    if (error instanceof NoConnectionError) {
                        LoginService.this.handler.sendMessage(utils.generateMessage("No internet Access, Please Check your internet connection."));
                    } else {
                        LoginService.this.handler.sendMessage(utils.generateMessage("Failed try again"));
                    }

                }
            }) {

            };

            Log.d("Post Request", ocr.toString());


            // run ends as soon as the request is queued; the listeners fire later, when the queue
            // finishes the request.
            Application.getInstance().addToRequestQueue(ocr);

        }
    }

}
