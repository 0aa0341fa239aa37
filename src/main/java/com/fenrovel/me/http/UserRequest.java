/*
 * Login request: the URL is the server URL followed by "login", and the POST parameters are
 * username, salted_password and device_id taken from the User given to the constructor.
 */
package com.fenrovel.me.http;

import com.fenrovel.me.application.Application;
import com.fenrovel.me.model.User;

import java.net.URLEncoder;
import java.util.HashMap;

public class UserRequest implements Request {

    private String url;
    private static final String BASE_URL = Application.serverURL +  "login";
    private HashMap< String, String>nameValuePairs = new HashMap<String, String>();
    public UserRequest(User user){
        addParam(user);
    }

    public String getURL()
    {
        // Also stores the constant in the url field before returning it.
        return url = BASE_URL;
    }

    private void addParam(User user)
    {
        HashMap<String, String>params = new HashMap<String, String>();
        params.put("username", user.getUsername());
        params.put("salted_password", user.getPassword());
        params.put("device_id", user.getDevice_id());
        // Replaces the initially empty map; HashMap keeps null values, so a missing user field is
        // sent as a null entry.
        nameValuePairs = params;
    }

    /**
     * Appends "&name=" plus the URL-encoded value, skipping null or empty values.
     */
    private void addParam(StringBuilder sb, String paramname, String param) {
        if (param != null && param.equals("") == false) {
            sb.append("&" + paramname + "=");
            sb.append(URLEncoder.encode(param));
        }
    }


    @Override
    public HashMap<String, String> getPostParam() {
        return nameValuePairs;
    }

}
