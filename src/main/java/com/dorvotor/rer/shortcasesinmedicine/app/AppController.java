/*
 * Starts Firebase and registers a connectivity receiver when the process starts. It keeps the
 * running instance in a static field and gives the whole app one lazily built Volley queue.
 * getInstance returns null until onCreate has run, and screens queue their requests through
 * addToRequestQueue.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorvotor.rer.shortcasesinmedicine.receivers.ConnectivityReceiver;
import com.google.firebase.FirebaseApp;

/**
 * The Application: it starts Firebase, registers the connectivity receiver (a manifest entry no
 * longer gets that broadcast) and holds the one Volley request queue of the app.
 */
public class AppController extends Application {

    /**
     * The tag given to any request queued with a null or empty tag.
     */
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FirebaseApp.initializeApp(this);
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use, from the application context rather than from any screen.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // For example, addToRequestQueue(req, "") tags the request with "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
