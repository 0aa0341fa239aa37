/*
 * Volley request that sends the given parameters with an empty header map, decodes the response
 * body as a JSON object and passes it to the response listener. Decoding failures become
 * ParseError responses and go to the error listener.
 */
package com.fenrovel.me.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomObjectRequest extends com.android.volley.Request<JSONObject> {

	private Map<String, String> params;
	/**
	 * Starts empty and nothing here adds to it, so getHeaders sends no extra headers.
	 */
	private Map<String, String> header = new HashMap<String, String>();
	private Response.Listener<JSONObject> listener;

	public CustomObjectRequest(String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
		// Volley builds a body from getParams only for methods that carry one, so with this GET
		// form the params are not sent.
		super(com.android.volley.Request.Method.GET, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
	}

	public CustomObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		return header;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		Response<JSONObject> rValue = null;
		try {
			// parseCharset takes the charset from Content-Type and falls back to ISO-8859-1 when
			// none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			rValue = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

		}
		catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, which Volley delivers to the error listener
			// rather than deliverResponse.
			rValue = Response.error(new ParseError(e));
		}
		catch (JSONException je) {
			rValue = Response.error(new ParseError(je));
		}

		return rValue;

	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);

	}

}
