/*
 * Checks MapPage's dp-to-pixel conversion, before and after an activity is set, under an xxhdpi
 * configuration. It also checks that showScreen reaches the activity's showScr. A bare subclass
 * stubs out the layout and lifecycle methods, so the page can be built without any view.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MapPageTest {
    public static class Screen extends OfflineMapActivity {
        boolean shown;

        @Override
        public void showScr() {
            shown = true;
        }
    }

    static class Page extends MapPage {
        public RelativeLayout createLayout() {
            return null;
        }

        public void refresh() {
        }

        public void attachView(View view) {
        }

        public void dispose() {
        }
    }

    @Test
    public void dpToPxScalesByTheActivitysDensityAndShowScreenReachesIt() {
        Page page = new Page();
        // With no activity set, 10.7 dp gives 10 px, so the fraction is cut off rather than
        // rounded.
        assertEquals(10, page.dpToPx(10.7f));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        page.setActivity(screen);
        // The xxhdpi density is 3, so once the activity is set, 10 dp becomes 30 px.
        assertEquals(30, page.dpToPx(10f));
        page.showScreen();
        assertTrue(screen.shown);
    }
}
