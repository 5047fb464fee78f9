// Stand-in for the Mapbox Maps SDK's LocationComponentOptions (native SDK, not served): the puck's look, kept only.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class LocationComponentOptions {
    final Map<String, Integer> values;

    private LocationComponentOptions(Map<String, Integer> values) {
        this.values = values;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Integer> values = new HashMap<>();

        /** accuracyAlpha */
        public Builder i(int value) {
            values.put("accuracyAlpha", value);
            return this;
        }

        /** foregroundTintColor */
        public Builder w(int value) {
            values.put("foregroundTintColor", value);
            return this;
        }

        /** bearingTintColor */
        public Builder n(int value) {
            values.put("bearingTintColor", value);
            return this;
        }

        /** the puck's drawable */
        public Builder o(int resource) {
            values.put("foregroundDrawable", resource);
            return this;
        }

        /** build */
        public LocationComponentOptions q() {
            return new LocationComponentOptions(values);
        }
    }
}
