/*
 * Application subclass that stores itself in a static field on creation, so any code can reach it
 * through getInstance, and builds one Volley request queue and one analytics tracker lazily on
 * first use. Requests are tagged before they are queued, with the class's simple name by default,
 * so cancelPendingRequests can drop every pending request that shares a tag. getInstance returns
 * null until onCreate has run.
 */
package com.evtania.Application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evtania.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one Volley request queue every screen uses, and the analytics
 * tracker.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set during startup, before any activity is created, so fragments can call getInstance
        // from their lifecycle methods.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue is not tied to any single
        // activity's lifetime.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue does not exist yet. There is then nothing to
        // cancel, and no queue is created just for this call.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    synchronized public Tracker getDefaultTracker() {
        // Created once and then reused. The method is synchronized so that two threads cannot each
        // build their own tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.app_name));
        }
        return mTracker;
    }
}
