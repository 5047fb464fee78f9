/*
 * Checks that the dash effect cache returns the same DashPathEffect while its three arguments
 * repeat, and builds a new one when the last argument changes from 0 to 2.
 */
package app.ui.dash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.DashPathEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashPathEffectCacheTest {

    @Test
    public void sameValuesKeepTheEffectAndAChangeBuildsANewOne() {
        DashPathEffectCache cache = new DashPathEffectCache();
        DashPathEffect first = cache.dashEffect(10f, 5f, 0f);
        assertNotNull(first);
        assertSame(first, cache.dashEffect(10f, 5f, 0f));
        assertNotSame(first, cache.dashEffect(10f, 5f, 2f));
    }
}
