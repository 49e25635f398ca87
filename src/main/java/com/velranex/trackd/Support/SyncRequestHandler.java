/*
 * Sends JSON POST requests through one shared blocking HTTP client and turns the client's
 * callbacks into a RequestListener's success and failure calls. getInstance lazily creates the
 * single handler. makeRequest builds a JSON string entity, sets the default SSL socket factory,
 * posts it and forwards the outcome. Only a JSON-object success body reaches the listener's
 * onSuccess.
 */
package com.velranex.trackd.Support;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncRequestHandler {
    private static SyncRequestHandler instance;
    private SyncHttpClient client;

    private SyncRequestHandler(){
        client = new SyncHttpClient();
    }
    /**
     * The handler is created on the first call and reused afterwards, so every caller shares the
     * same client and its settings.
     */
    public static SyncRequestHandler getInstance(){
        if (instance == null) {
            instance = new SyncRequestHandler();
        }
        return instance;
    }
    public void makeRequest(JSONObject body, String url, Context context, final RequestListener listener){
        StringEntity entity = null;
        try {
            // body.toString() gives the compact JSON text that becomes the request body.
            entity = new StringEntity(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // default factory verifies the server certificate and host name
        client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));

        // SyncHttpClient runs the post on the calling thread, so the listener is called before
        // makeRequest returns.
        client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }

            // A successful response whose body is a JSON array is reported as a failure, with the
            // real status code (for example 200) and a null body.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                listener.onFailure(statusCode, headers, null);
            }

            // A plain-text success body takes the same failure path with a null body.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                listener.onFailure(statusCode, headers, null);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only JSON-object error bodies are passed to the listener, and the throwable is not
                // passed on.
                listener.onFailure(statusCode, headers, errorResponse);
            }

            // Array and plain-text error bodies are dropped, so the listener sees only the status
            // code and headers.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                listener.onFailure(statusCode, headers, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, headers, null);
            }

            // Start and retry events are received but ignored.
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
}
