/*
 * A request reports back through this callback pair, either success or failure, each with the HTTP
 * status, headers and parsed JSON body.
 */
package com.velranex.trackd.Interface;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestListener {

	public void onSuccess(int statusCode, Header[] headers, JSONObject ObjResponse);
	public void onFailure(int statusCode, Header[] headers, JSONObject ObjResponse);

}
