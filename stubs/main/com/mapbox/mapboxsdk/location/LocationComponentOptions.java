// Stand-in for the Mapbox Maps SDK's LocationComponentOptions (needs the native renderer, which cannot run here): the puck's look, kept only.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class LocationComponentOptions {
    final Map<String, Integer> values;

    private LocationComponentOptions(Map<String, Integer> values) {
        this.values = values;
    }

    /**
     * The context is ignored and the builder starts empty, while the SDK's builder starts from the
     * default puck style read through the context.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Integer> values = new HashMap<>();

        public Builder accuracyAlpha(int value) {
            values.put("accuracyAlpha", value);
            return this;
        }

        public Builder foregroundTintColor(int value) {
            values.put("foregroundTintColor", value);
            return this;
        }

        public Builder bearingTintColor(int value) {
            values.put("bearingTintColor", value);
            return this;
        }

        /** The puck's drawable */
        public Builder foregroundDrawable(int resource) {
            values.put("foregroundDrawable", resource);
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(values);
        }
    }
}
