/*
 * Contract for request objects: the target URL and the POST parameters to send.
 */
package com.fenrovel.me.http;

import java.util.HashMap;

public interface Request {

    String getURL();
    HashMap<String,String> getPostParam();
}
