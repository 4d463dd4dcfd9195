// Stand-in for the analytics tracker, which no registry serves: records each hit to the log so
// that it can be checked.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. Each hit is written with Log.i under tag "GAv4" as "Hit: " and
 * the hit's parameters.
 */
public class Tracker {
    static final String LOG_TAG = "GAv4";

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(final String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sets the screen name sent as "&cd" with every later hit.
     */
    public synchronized void setScreenName(final String screenName) {
        this.screenName = screenName;
    }

    public synchronized void enableAdvertisingIdCollection(final boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    /**
     * Records a copy of the hit with the screen name ("&cd", if set) and the tracking id ("&tid",
     * if known) added; the given map is not changed.
     */
    public synchronized void send(final Map<String, String> params) {
        final Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        Log.i(LOG_TAG, "Hit: " + hit);
    }
}
