// Stand-in for the Mapbox navigation core's MapboxNavigationProvider (not served): one navigation per process.
package f.i.h.b;

import f.i.h.a.d.NavigationOptions;

public class MapboxNavigationProvider {
    private static MapboxNavigation navigation;

    public static synchronized boolean isCreated() {
        return navigation != null;
    }

    public static synchronized MapboxNavigation create(NavigationOptions options) {
        if (navigation != null) {
            throw new IllegalStateException("MapboxNavigation has already been created.");
        }
        navigation = new MapboxNavigation(options);
        return navigation;
    }

    public static synchronized MapboxNavigation retrieve() {
        if (navigation == null) {
            throw new IllegalStateException("MapboxNavigation has not been created.");
        }
        return navigation;
    }
}
