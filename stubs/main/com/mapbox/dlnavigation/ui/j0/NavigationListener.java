// Stand-in for the Mapbox navigation UI's NavigationListener (not served).
package com.mapbox.dlnavigation.ui.j0;

public interface NavigationListener {
    void onNavigationFinished();

    void onCancelNavigation();

    void onNavigationRunning();
}
