/*
 * Adds the AMap lines to an ExampleScript. register adds one orientation sensor to Robolectric's
 * sensor manager, adds a tap handler and a map handler to the script's shared lists, and puts the
 * compass and notifications commands in its command map. The tap and map handlers run alongside
 * those of the other flavours for every `tap` and `map` line, so each acts only on views of its
 * own types and stays silent otherwise. mapText is also used by ScreenLines to print the maps that
 * native screens hold.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNaviView;

import io.flutter.plugin.platform.PlatformView;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The AMap flavour's lines: `tap MARKER_ID` taps a marker on a map view, `tap exit` the exit control of a
 * navigation view; `map VIEW_ID` prints what the view's map holds; `compass DEGREES` turns the phone (an
 * orientation sensor reading); `notifications` prints the notifications shown.
 */
public class AMapLines {
    public static void register(ExampleScript script) {
        SensorManager sensors = (SensorManager) script.application.getSystemService(Context.SENSOR_SERVICE);
        // Added during register, before any script line runs, so a plugin attached later finds an
        // orientation sensor; compass readings are sent for this same instance.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        script.tapHandlers.add((words, line) -> {
            for (PlatformView view : script.views.values()) {
                View shown = view.getView();
                // Every map view in the script is tried, so a marker id present on two views is
                // tapped on both; nothing is printed when clickMarker reports no match.
                if (shown instanceof MapView && ((MapView) shown).getMap().clickMarker(words[1])) {
                    System.out.println("tapped marker " + words[1]);
                } else if (shown instanceof AMapNaviView && "exit".equals(words[1])) {
                    System.out.println("tapped exit");
                    // The exit control is reached by its "exit" tag, not by an id.
                    shown.findViewWithTag("exit").performClick();
                }
            }
        });
        script.mapHandlers.add((words, line) -> {
            // Views of other types give null and print nothing here, which leaves them to the
            // other flavours' map handlers.
            String text = mapText(script.views.get(Integer.parseInt(words[1])).getView());
            if (text != null) {
                System.out.println(text);
            }
        });
        script.commands.put("compass", (words, line) -> shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation)
                        .setValues(new float[]{Float.parseFloat(words[1]), 0f, 0f}).build()));
        script.commands.put("notifications", (words, line) -> {
            NotificationManager manager =
                    (NotificationManager) script.application.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                // Bundle.getString gives null for a missing extra, so a notification without a
                // title prints "null" in its place.
                System.out.println("notification " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        });
    }

    /** What an AMap map view or navigation view holds; null for other views. */
    static String mapText(View shown) {
        if (shown instanceof MapView) {
            return "map " + ((MapView) shown).getMap();
        } else if (shown instanceof AMapNaviView) {
            AMapNaviView navi = (AMapNaviView) shown;
            // The navigation view's text spans two lines: its options and whether the tagged exit
            // control is shown, then its map.
            return "navigation view " + navi.getViewOptions()
                    + " exit shown " + navi.findViewWithTag("exit").isShown() + "\nmap " + navi.getMap();
        }
        return null;
    }
}
