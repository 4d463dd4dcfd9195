// Stand-in for the analytics hit builders, which no registry serves: each builds a parameter map
// for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for hit parameter maps.
 */
public class HitBuilders {
    private HitBuilders() {
    }

    /**
     * Shared parameter store; each builder fixes its hit type under "&t".
     */
    abstract static class HitBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(final String hitType) {
            params.put("&t", hitType);
        }

        final void put(final String key, final String value) {
            params.put(key, value);
        }

        /**
         * Returns a new map of the parameters set so far.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /**
     * Builds an event hit: "&t" is "event", category, action and label go to "&ec", "&ea" and
     * "&el".
     */
    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(final String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(final String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(final String label) {
            put("&el", label);
            return this;
        }

        public EventBuilder set(final String name, final String value) {
            put(name, value);
            return this;
        }
    }

    /**
     * Builds a screen view hit: "&t" is "screenview".
     */
    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }
}
