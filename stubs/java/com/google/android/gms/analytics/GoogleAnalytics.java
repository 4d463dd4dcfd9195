// Stand-in for the analytics entry point, which no registry serves: hands out one instance per
// application context and creates trackers from an id or from a tracker XML resource.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Analytics entry point; one instance per application context.
 */
public class GoogleAnalytics {
    private static final String TRACKING_ID_NAME = "ga_trackingId";

    // Weak keys, so a discarded application context does not keep its instance alive.
    private static final Map<Context, GoogleAnalytics> INSTANCES = new WeakHashMap<Context, GoogleAnalytics>();

    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(final Context context) {
        this.context = context;
    }

    /**
     * Returns the instance for the application context of the given context, creating it on first
     * use.
     */
    public static GoogleAnalytics getInstance(final Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        synchronized (INSTANCES) {
            GoogleAnalytics instance = INSTANCES.get(appContext);
            if (instance == null) {
                instance = new GoogleAnalytics(appContext);
                INSTANCES.put(appContext, instance);
            }
            return instance;
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(final String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Creates a tracker whose id is the text of the string named ga_trackingId in the given XML
     * resource; the id is null if there is no such string.
     */
    public Tracker newTracker(final int xmlResId) {
        return new Tracker(readTrackingId(xmlResId));
    }

    private String readTrackingId(final int xmlResId) {
        final XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && TRACKING_ID_NAME.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
            return null;
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Unreadable tracker resource " + xmlResId, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable tracker resource " + xmlResId, e);
        } finally {
            parser.close();
        }
    }
}
