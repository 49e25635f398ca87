/*
 * Sends a JSON body as an HTTP POST through one shared AsyncHttpClient and passes the outcome to a
 * caller-supplied RequestInterface. getInstance creates the single instance on its first call and
 * returns it afterwards. makeRequest turns the JSONObject into the request body, sets a 25-second
 * timeout on the shared client and posts. A response with a JSON body goes to the listener's
 * onSuccess or onFailure, and a failure with a plain string body goes to onFailureThrowable along
 * with the exception.
 */
package com.velranex.trackd.LoginNetwork;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;


import org.json.JSONObject;

public class Asynchandlerlogin{
	private AsyncHttpClient client;
	/**
	 * Holds the one shared instance; it stays null until getInstance is first called.
	 */
	private static Asynchandlerlogin instance;

	private Asynchandlerlogin(){
		client=new AsyncHttpClient();
	}

	public static Asynchandlerlogin getInstance(){
		if (instance==null)
			instance=new Asynchandlerlogin();
		return instance;
	}

	public void makeRequest(JSONObject object,String url,Context context,final RequestInterface listener){
		StringEntity entitynew = null;
        try {
            // The request body is the JSON text produced by object.toString().
            entitynew = new StringEntity(object.toString());
            entitynew.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timeout is set on the shared client, so it also applies to every later request made
        // through it.
        client.setTimeout(25000);
        client.post(context,url, entitynew, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode,headers,response);
				}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listener.onFailure(statusCode,headers, errorResponse);
			}

			// JsonHttpResponseHandler calls this overload when the failure body is a plain string
			// rather than JSON, so the raw text reaches the listener.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onFailureThrowable(statusCode,headers,responseString,throwable);
			}
		});
	}
}
