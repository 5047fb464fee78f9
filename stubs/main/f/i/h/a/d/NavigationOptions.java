// Stand-in for the Mapbox navigation core's NavigationOptions and its builder (not served).
package f.i.h.a.d;

import android.content.Context;

public class NavigationOptions {
    public final Context context;
    public final String accessToken;
    public final f.i.h.b.n.b.OnboardRouterOptions routerOptions;
    public final long navigatorPredictionMillis;

    NavigationOptions(Builder builder) {
        context = builder.context;
        accessToken = builder.accessToken;
        routerOptions = builder.routerOptions;
        navigatorPredictionMillis = builder.navigatorPredictionMillis;
    }

    public static class Builder {
        private final Context context;
        private String accessToken;
        private f.i.h.b.n.b.OnboardRouterOptions routerOptions;
        /**
         * Left unset, this stays 0, while the Mapbox navigation core's builder has a non-zero
         * default.
         */
        private long navigatorPredictionMillis;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder onboardRouterOptions(f.i.h.b.n.b.OnboardRouterOptions options) {
            this.routerOptions = options;
            return this;
        }

        public Builder navigatorPredictionMillis(long millis) {
            this.navigatorPredictionMillis = millis;
            return this;
        }

        public NavigationOptions build() {
            return new NavigationOptions(this);
        }
    }
}
