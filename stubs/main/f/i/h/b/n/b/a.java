// Stand-in for the Mapbox navigation core's onboard router options (not served): kept only.
package f.i.h.b.n.b;

import android.content.Context;

import java.util.Locale;

public class a {
    public final Locale locale;
    public final String tilesVersion;
    public final int threads;

    a(a_2 builder) {
        locale = builder.locale;
        tilesVersion = builder.tilesVersion;
        threads = builder.threads;
    }

    public static class a_2 {
        private Locale locale;
        private String tilesVersion;
        private int threads;

        public a_2(Context context) {
        }

        /** locale */
        public a_2 b(Locale locale) {
            this.locale = locale;
            return this;
        }

        /** tiles version */
        public a_2 d(String version) {
            this.tilesVersion = version;
            return this;
        }

        /** worker threads */
        public a_2 c(int threads) {
            this.threads = threads;
            return this;
        }

        /** build */
        public a a() {
            return new a(this);
        }
    }
}
