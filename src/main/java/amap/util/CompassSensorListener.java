/*
 * Turns orientation sensor readings into a rotation for a map marker. register and unregister
 * attach and detach this listener with the system sensor service, and setMarker chooses which
 * marker turns. Readings are throttled and smoothed. A reading is dropped if it comes within 100
 * ms of the last accepted update or changes the heading by under 3 degrees. The accepted heading
 * is kept for the next comparison.
 */
package amap.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public class CompassSensorListener implements SensorEventListener {

    private float lastHeading;
    private SensorManager sensorManager;
    private Sensor sensor;
    private long lastUpdateTime = 0;
    private Context context;
    private Marker marker;

    public CompassSensorListener(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is fetched once here, and register listens to it.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void register() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * No events arrive after this is called.
     */
    public void unregister() {
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUpdateTime < 100) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float heading = event.values[0];
            heading += getDisplayRotation(context);
            // Wraps the heading into the range -180 to 180, so 270 becomes -90 while 90 stays 90.
            heading %= 360;
            if (heading > 180) {
                heading -= 360;
            } else if (heading < -180) {
                heading += 360;
            }

            // Changes under 3 degrees, such as 45 to 47, are ignored so the marker is not redrawn
            // for tiny moves.
            if (Math.abs(lastHeading - heading) < 3) {
                return;
            }
            if (Float.isNaN(heading)) {
                heading = 0;
            }
            lastHeading = heading;
            if (marker != null) {
                // 360 - heading turns the marker against the heading, so a heading of -90 gives
                // 450 and a heading of 90 gives 270.
                marker.setRotateAngle(360 - heading);
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void attachMap(AMap aMap) {

    }
}
