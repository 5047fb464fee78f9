/*
 * Adds the Mapbox lines. `service` plays Android's part for LocationService: it drains the stop
 * requests that Robolectric recorded, then the start requests, keeping at most one
 * ServiceController in a static field so that the service lives across lines, and then prints its
 * foreground notification. The map handler waits for the map and prints its camera, each symbol
 * and each layer's line properties. The tap handler clicks the navigation view's cancel control or
 * taps a symbol by its numeric id.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;

import app.mapbox.service.LocationService;

import com.mapbox.dlnavigation.ui.NavigationView;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;

import f.i.i.route.GeocodingApi;

import io.flutter.plugin.platform.PlatformView;

import mapbox.sim.GeocodingServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The Mapbox flavour's lines: `geocoding` starts the geocoding server stand-in and points GeocodingApi at it;
 * `service` does Android's part for app.mapbox.service.LocationService: runs the stops, then the starts, asked for
 * since the last such line and prints its foreground notification; `tap ID` taps the symbol with that id on each Mapbox map view, `tap cancel` the navigation view's cancel control;
 * `map ID` prints the map view's camera, symbols and line layers.
 */
public class MapboxLines {
    /**
     * Null while no LocationService is running; shared by every `service` line.
     */
    private static ServiceController<LocationService> service;

    public static void register(ExampleScript script) {
        script.commands.put("service", (words, line) -> {
            Intent intent;
            // Stops are handled before starts, so a stop and a start seen on the same line end the
            // running service and then create a fresh one.
            while ((intent = shadowOf(script.application).getNextStoppedService()) != null) {
                // Stop requests for other classes, and any stop while nothing is running, are
                // drained and ignored.
                if (service != null && LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.destroy();
                    service = null;
                }
            }
            while ((intent = shadowOf(script.application).getNextStartedService()) != null) {
                if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Created only once; later starts reuse the controller and deliver one more
                    // onStartCommand.
                    if (service == null) {
                        service = Robolectric.buildService(LocationService.class, intent).create();
                    }
                    // Each start delivers onStartCommand with flags 0 and start id 1, however many
                    // starts came before.
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
            if (service == null) {
                System.out.println("service LocationService not running");
            } else {
                // Reads the last notification the service put in the foreground, with its id.
                Notification notification = shadowOf(service.get()).getLastForegroundNotification();
                System.out.println("service LocationService in the foreground, notification "
                        + shadowOf(service.get()).getLastForegroundNotificationId() + " \""
                        + notification.extras.getString(Notification.EXTRA_TITLE) + "\" \""
                        + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");
            }
        });
        script.commands.put("geocoding", (words, line) -> {
            // The server's base URL replaces GeocodingApi's static base, so later geocoding
            // requests from any plugin go to that server.
            GeocodingApi.baseUrl = GeocodingServer.start().baseUrl();
            System.out.println("geocoding " + GeocodingApi.baseUrl);
        });
        script.mapHandlers.add((words, line) -> {
            // Views of other types are left to the other flavours' map handlers.
            if (!(script.views.get(Integer.parseInt(words[1])).getView() instanceof MapView)) {
                return;
            }
            MapView view = (MapView) script.views.get(Integer.parseInt(words[1])).getView();
            // Printing happens inside the callback, which may run only after this handler returns.
            view.getMapAsync(map -> {
                System.out.println("map " + words[1] + " camera " + map.getCameraPosition());
                for (SymbolManager manager : view.getSymbolManagers()) {
                    for (Symbol symbol : manager.getAnnotations().values()) {
                        // The icon is looked up in the style under the symbol's image name.
                        Bitmap icon = map.getStyle().getImage(symbol.getIconImage());
                        System.out.println("map " + words[1] + " symbol " + symbol.getId() + " " + symbol.getLatLng() + " icon "
                                + icon.getWidth() + "x" + icon.getHeight() + " text " + symbol.getTextField() + " "
                                + symbol.getTextColor());
                    }
                }
                // Every layer in the style is printed, with its line-gradient and line-pattern
                // properties.
                for (Layer layer : map.getStyle().getLayers().values()) {
                    System.out.println("map " + words[1] + " layer " + layer.getId() + " gradient "
                            + layer.getProperty("line-gradient") + " pattern " + layer.getProperty("line-pattern"));
                }
            });
        });
        script.tapHandlers.add((words, line) -> {
            for (PlatformView view : script.views.values()) {
                // Only the word "cancel" reaches navigation views and only all-digit ids reach map
                // views: `tap 3` taps symbol 3 on every Mapbox map view, while `tap exit` matches
                // neither.
                if (view.getView() instanceof NavigationView && "cancel".equals(words[1])) {
                    ((NavigationView) view.getView()).getCancelButton().performClick();
                } else if (view.getView() instanceof MapView && words[1].matches("\\d+")) {
                    ((MapView) view.getView()).tapSymbol(Long.parseLong(words[1]));
                }
            }
        });
    }
}
