/*
 * Holds the resource id that the map view decodes as its location icon.
 */
package app.plugin;

public final class MarkerIds {
  public static final int markerIcon = 0x7f080092;
}
