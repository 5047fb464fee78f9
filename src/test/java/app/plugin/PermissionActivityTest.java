/*
 * Checks when the location screens ask for permissions. Fine and coarse location are requested
 * together, with request code 101, whenever either grant is missing, and nothing is requested once
 * both are held. Grants made on the application persist across the activities the test builds, so
 * the order of steps matters.
 */
package app.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.amap.plugin.navi.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Runs the screen through create, start and resume, reads the last request its shadow recorded
     * (null if none), then tears the activity down so the next call starts from a new instance.
     */
    static ShadowActivity.PermissionsRequest asked(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.pause().stop().destroy();
        return request;
    }

    @Test
    public void locationIsAskedForOnlyWhileSomethingIsMissing() {
        String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        ShadowActivity.PermissionsRequest request = asked(PermissionActivity.class);
        assertArrayEquals(both, request.requestedPermissions);
        assertEquals(101, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both[0]);
        // Holding fine location alone is not enough: the request still names both permissions, not
        // just the missing one.
        assertArrayEquals(both, asked(MapActivity.class).requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        assertNull(asked(MapActivity.class));
    }
}
