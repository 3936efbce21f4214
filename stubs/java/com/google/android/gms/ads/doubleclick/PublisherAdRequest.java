package com.google.android.gms.ads.doubleclick;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' DFP ad request (play-services-ads, not served): only collects
 * the custom targeting. No request is ever sent.
 */
public class PublisherAdRequest {

    /**
     * The error code the ad stand-ins report: no ad to fill the slot.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, String> customTargeting;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new HashMap<>(builder.customTargeting);
    }

    @Override
    public String toString() {
        return "PublisherAdRequest" + customTargeting;
    }

    public static class Builder {

        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        /**
         * A list value is kept comma-joined.
         */
        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, TextUtils.join(",", values));
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
