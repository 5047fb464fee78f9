// Stand-in for the Mapbox navigation UI's camera behaviour for a route (not served): the default one, no settings.
package com.mapbox.dlnavigation.ui.g0;

/**
 * Has no methods, unlike Mapbox's SimpleCamera, which computes camera positions for a route.
 */
public class SimpleCamera {
}
