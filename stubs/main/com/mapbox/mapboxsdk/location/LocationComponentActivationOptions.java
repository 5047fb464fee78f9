// Stand-in for the Mapbox Maps SDK's LocationComponentActivationOptions (needs the native renderer, which cannot run here).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    final Context context;
    final Style style;
    final LocationComponentOptions options;
    final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(Builder builder) {
        context = builder.context;
        style = builder.style;
        options = builder.options;
        useDefaultLocationEngine = builder.useDefaultLocationEngine;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    /**
     * Has no locationEngine setter, so only the default engine or none can be chosen, unlike
     * Mapbox's builder.
     */
    public static final class Builder {
        private final Context context;
        private final Style style;
        private LocationComponentOptions options;
        private boolean useDefaultLocationEngine = true;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.options = options;
            return this;
        }

        public Builder useDefaultLocationEngine(boolean use) {
            useDefaultLocationEngine = use;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
