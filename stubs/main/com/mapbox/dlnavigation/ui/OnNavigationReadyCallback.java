// Stand-in for the Mapbox navigation UI's OnNavigationReadyCallback (not served).
package com.mapbox.dlnavigation.ui;

public interface OnNavigationReadyCallback {
    void onNavigationReady(boolean isRunning);
}
