/*
 * Application class that sets up the shared image loader with its default configuration when the
 * process starts, before any screen shows images, and creates a single analytics tracker the first
 * time one is asked for.
 */
package com.live.taptv;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader every screen's images go through, and holds the
 * analytics tracker.
 */
public class TVTAP extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The app's Google Analytics tracker, created on first use.
     */
    synchronized public Tracker getTracker() {
        // synchronized ensures that two concurrent first calls still create only one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
        }
        return mTracker;
    }
}
