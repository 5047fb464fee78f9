// Stand-in for the Mapbox navigation UI's OnNavigationReadyCallback (not served).
package com.mapbox.dlnavigation.ui;

public interface b0 {
    /** onNavigationReady */
    void e(boolean isRunning);
}
