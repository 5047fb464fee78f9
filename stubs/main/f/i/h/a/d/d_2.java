// Stand-in for the Mapbox navigation core's NavigationOptions and its builder (not served).
package f.i.h.a.d;

import android.content.Context;

public class d_2 {
    public final Context context;
    public final String accessToken;
    public final f.i.h.b.n.b.a routerOptions;
    public final long navigatorPredictionMillis;

    d_2(a builder) {
        context = builder.context;
        accessToken = builder.accessToken;
        routerOptions = builder.routerOptions;
        navigatorPredictionMillis = builder.navigatorPredictionMillis;
    }

    public static class a {
        private final Context context;
        private String accessToken;
        private f.i.h.b.n.b.a routerOptions;
        private long navigatorPredictionMillis;

        public a(Context context) {
            this.context = context.getApplicationContext();
        }

        /** accessToken */
        public a a(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** onboard router options */
        public a d(f.i.h.b.n.b.a options) {
            this.routerOptions = options;
            return this;
        }

        /** navigator prediction */
        public a m(long millis) {
            this.navigatorPredictionMillis = millis;
            return this;
        }

        /** build */
        public d_2 b() {
            return new d_2(this);
        }
    }
}
