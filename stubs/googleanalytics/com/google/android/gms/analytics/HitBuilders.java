/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics), written for this app from
 * its call sites. It is not the library's code: only the members the app uses. The analytics
 * service is not rebuilt here: hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders for the hits that {@link Tracker#send(Map)} takes. */
public class HitBuilders {

    /** A screen-view hit with custom dimensions and metrics. */
    public static class AppViewBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public AppViewBuilder() {
            hit.put("type", "screenview");
        }

        /** Sets custom dimension {@code index} (from 1) to a text value. */
        public AppViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("cd" + index, dimension);
            return this;
        }

        /** Sets custom metric {@code index} (from 1) to a number. */
        public AppViewBuilder setCustomMetric(int index, float metric) {
            hit.put("cm" + index, Float.toString(metric));
            return this;
        }

        /** The hit as parameter names and values. */
        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
