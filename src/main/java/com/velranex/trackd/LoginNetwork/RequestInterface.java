package com.velranex.trackd.LoginNetwork;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Results of one login request made through Asynchandlerlogin.makeRequest. A JSON failure and a
 * failure whose body is not JSON arrive through different methods, so the login screens can tell
 * a server refusal from a network or parse problem.
 */
public interface RequestInterface {

    /**
     * The server answered with a 2xx status and a JSON object body.
     */
    void onSuccess(int statusCode, Header[] headers, JSONObject response);

    /**
     * The request failed and the error body parsed as a JSON object (which may be null).
     */
    void onFailure(int statusCode, Header[] headers, JSONObject errorResponse);

    /**
     * The request failed and the body was not JSON: responseString holds the raw body (possibly
     * null) and throwable the cause, e.g. a timeout with status 0.
     */
    void onFailureThrowable(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
