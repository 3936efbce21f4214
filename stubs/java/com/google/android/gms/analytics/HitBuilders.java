package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics hit builders (play-services-analytics, not served). Each builder
 * collects the hit's fields into a map that {@link Tracker#send} logs.
 */
public class HitBuilders {

    /**
     * Common part: the hit type and custom dimensions (stored as "cd" + index).
     */
    @SuppressWarnings("unchecked")
    protected static class HitBuilder<T extends HitBuilder<T>> {

        final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            hit.put("type", type);
        }

        public T setCustomDimension(int index, String value) {
            hit.put("cd" + index, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
