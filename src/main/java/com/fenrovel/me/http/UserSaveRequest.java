/*
 * Sign-up request: the URL is the server URL followed by "patient", and the POST parameters are
 * built from a User once, at construction. getPostParam returns that map.
 */
package com.fenrovel.me.http;

import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.User;

import java.util.HashMap;

public class UserSaveRequest implements Request {

    private String url;
    private static final String BASE_URL = Application.serverURL + "patient";
    private HashMap<String, String> nameValuePairs = new HashMap<String, String>();

    public UserSaveRequest(User user) {
        addParam(user);
    }

    public String getURL() {
        // Also stores the constant in the url field before returning it.
        return url = BASE_URL;
    }

    private void addParam(User user) {

        HashMap<String, String> params = new HashMap<String, String>();
        // The same fields as UsersSaveService sends: the sign-up keeps its one legal name in
        // username and the zip code in msisdn.
        params.put("username", user.getUsername());
        // Null getters produce null map values, since HashMap accepts them.
        params.put("user_type", user.getUser_type());
        params.put("email", user.getEmail());
        params.put("salted_password", user.getPassword());
        params.put("device_id", user.getDevice_id());
        params.put("first_name", user.getUsername());
        params.put("last_name", user.getUsername());
        params.put("dob", user.getDob());
        params.put("zip_code", user.getMsisdn());
        params.put("country_code", user.getCountry_code());
        // Replaces the initially empty map.
        nameValuePairs = params;

    }

    private void addParam(StringBuilder sb, String paramname, String param) {
        if (param != null && param.equals("") == false) {
        }
    }


    @Override
    public HashMap<String, String> getPostParam() {
        return nameValuePairs;
    }
}
