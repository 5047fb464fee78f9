/*
 * Feeds orientation events straight into CompassSensorListener and reads the angle it sets on a
 * marker. Three rules are checked: a heading is folded into plus or minus 180 degrees, an event
 * within 100 ms of the last accepted one is dropped, and a turn under 3 degrees is dropped.
 */
package amap.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorListenerTest {

    /**
     * The first value of the orientation event is the heading in degrees; the other two stay 0.
     */
    private static SensorEvent heading(float degrees) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{degrees, 0f, 0f}).build();
    }

    @Test
    public void headingsFoldToPlusMinus180AndTurnsUnder3DegreesOrWithin100MsAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompassSensorListener compass = new CompassSensorListener(context);
        Marker marker = new MapView(context).getMap().addMarker(new MarkerOptions());
        compass.setMarker(marker);

        compass.onSensorChanged(heading(270f));
        // The expected angles fit 360 minus the folded heading: 270 folds to -90 and gives 450,
        // and 90 gives 270.
        assertEquals(450f, marker.getRotateAngle(), 0);
        compass.onSensorChanged(heading(90f));
        // This event comes within 100 ms of the accepted one, so it is dropped.
        assertEquals(450f, marker.getRotateAngle(), 0);
        Thread.sleep(150);
        compass.onSensorChanged(heading(268f));
        // 150 ms have passed, but 268 is only 2 degrees from 270, so this event is dropped for
        // being under 3 degrees.
        assertEquals(450f, marker.getRotateAngle(), 0);
        compass.onSensorChanged(heading(90f));
        // This event is accepted straight after the dropped one, so a dropped event does not
        // restart the 100 ms window.
        assertEquals(270f, marker.getRotateAngle(), 0);
    }
}
