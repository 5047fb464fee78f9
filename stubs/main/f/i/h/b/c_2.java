// Stand-in for the Mapbox navigation core's MapboxNavigationProvider (not served): one navigation per process.
package f.i.h.b;

import f.i.h.a.d.d_2;

public class c_2 {
    private static a navigation;

    /** isCreated */
    public static synchronized boolean b() {
        return navigation != null;
    }

    /** create */
    public static synchronized a a(d_2 options) {
        if (navigation != null) {
            throw new IllegalStateException("MapboxNavigation has already been created.");
        }
        navigation = new a(options);
        return navigation;
    }

    /** retrieve */
    public static synchronized a c() {
        if (navigation == null) {
            throw new IllegalStateException("MapboxNavigation has not been created.");
        }
        return navigation;
    }
}
