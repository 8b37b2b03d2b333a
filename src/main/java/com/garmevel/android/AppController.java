/*
 * Sets up app-wide services before any screen runs. onCreate records this object as the static
 * instance, then starts Firebase and the image loader. addToRequestQueue creates one Volley queue
 * on first use and hands every later request to that same queue.
 */
package com.garmevel.android;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: owns the one Volley queue and sets up the image loader.
 */
public class AppController extends Application {

    /**
     * Null until onCreate runs; getInstance only returns what was stored there.
     */
    private static AppController mInstance;

    /**
     * Made on the first addToRequestQueue call and reused for every later request.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FirebaseApp.initializeApp(this);
        // Adapters such as the Rides tab's display images without setting the loader up first.
        setupUniversalImageLoader(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is made on first use. The request keeps the retry policy its caller gave it.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            // The application context lets the queue outlive any single screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    /**
     * ImageLoader displays nothing before it is initialised. Later calls leave it as it is.
     */
    public static void setupUniversalImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
