/*
 * Owns one Volley request queue, bound to the application context, for fire-and-forget GET
 * requests such as RemoteLogger's. Requests are built with newRequest, whose response and error
 * callbacks do nothing, and queued with addRequest.
 */
package com.brasano.webview.log;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        // The queue's cache is emptied after every finished request, and addRequest also sets
        // setShouldCache(false), so responses are not kept.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
            }
        });
    }

    public static StringRequest newRequest(String query) {
        StringRequest request = new StringRequest(Request.Method.GET, query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        return request;
    }

    /**
     * The first caller's context decides the queue, and later contexts are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }


    public <T> void addRequest(Request<T> request) {
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
