// Stand-in for the Mapbox navigation UI's NavigationListener (not served).
package com.mapbox.dlnavigation.ui.j0;

public interface d_2 {
    /** onNavigationFinished */
    void a();

    /** onCancelNavigation */
    void b();

    /** onNavigationRunning */
    void c();
}
