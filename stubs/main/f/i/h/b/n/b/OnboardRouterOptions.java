// Stand-in for the Mapbox navigation core's onboard router options (not served): kept only.
package f.i.h.b.n.b;

import android.content.Context;

import java.util.Locale;

public class OnboardRouterOptions {
    public final Locale locale;
    public final String tilesVersion;
    public final int threads;

    OnboardRouterOptions(Builder builder) {
        locale = builder.locale;
        tilesVersion = builder.tilesVersion;
        threads = builder.threads;
    }

    public static class Builder {
        private Locale locale;
        private String tilesVersion;
        private int threads;

        public Builder(Context context) {
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder tilesVersion(String version) {
            this.tilesVersion = version;
            return this;
        }

        /** Worker threads */
        public Builder threads(int threads) {
            this.threads = threads;
            return this;
        }

        public OnboardRouterOptions build() {
            return new OnboardRouterOptions(this);
        }
    }
}
