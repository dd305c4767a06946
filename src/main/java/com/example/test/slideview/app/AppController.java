/*
 * Stores the Application in a static field when it starts, and creates one Volley RequestQueue on
 * the first addToRequestQueue call. getInstance gives null until onCreate has run; the queue is
 * built on the application context, not on an activity.
 */
package com.example.test.slideview.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application: one Volley queue shared by every screen that loads the feed.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
