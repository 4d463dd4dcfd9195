/*
 * Holds the analytics trackers for the process and hands them out through getTracker. Each tracker
 * is built on first request, then cached by TrackerId, so every later caller gets the same
 * instance.
 */
package com.velbetra.ilos.uploader;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application class for the uploader.
 */
public class IlosApp extends Application {
    private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    /**
     * Gets the {@link com.google.android.gms.analytics.Tracker} for the given id, creating it on first use.
     */
    final synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // Verbose logging is set each time a new tracker is built, not only once.
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            Tracker tracker = null;

            if (trackerId == TrackerId.APP_TRACKER) {
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerId == TrackerId.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            tracker.enableAdvertisingIdCollection(true); // Enable advertising id collection

            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

}
