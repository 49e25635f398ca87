/*
 * Lazily created singleton around one shared AsyncHttpClient that sends JSON POST requests and
 * hands the parsed replies to a RequestListener. makeRequest turns the JSONObject into a JSON body
 * and sets the SSL factory and timeout on the shared client. It then posts asynchronously, so the
 * listener's onSuccess or onFailure runs later, when the client delivers the response. Because the
 * client is shared, the settings applied in one call stay in force for every later request made
 * through this instance.
 */
package com.velranex.trackd.Support;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velranex.trackd.Interface.RequestListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONObject;

public class AsyncRequestHandler {
    private AsyncHttpClient client;
    private static AsyncRequestHandler instance = null;
    private AsyncRequestHandler() {
        client = new AsyncHttpClient();
    }

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static AsyncRequestHandler getInstance() {
        if (null == instance) {
            instance = new AsyncRequestHandler();
        }
        return instance;
    }

    public void makeRequest(JSONObject postData, String url, Context context, final RequestListener listener) {
        StringEntity entity = null;
        SSLSocketFactory sf = null;
        // If building the body or getting the factory throws, the stack trace is printed and the
        // request is still posted with whatever was set, so the entity or factory may be null.
        try {
            entity = new StringEntity(postData.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // system trust store with standard hostname verification
            sf = SSLSocketFactory.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These settings go onto the shared client, so they apply to all requests it sends from
        // now on, not only this one.
        client.setSSLSocketFactory(sf);
        // 25000 ms, which is 25 seconds.
        client.setTimeout(25000);
        client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only failures whose body parsed as a JSON object reach the listener, because the
                // handler's JSONArray and String overloads are not overridden here; the same holds
                // for onSuccess.
                listener.onFailure(statusCode, headers, errorResponse);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }
        });
    }
}
