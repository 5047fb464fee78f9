/*
 * Abstract base for a page that builds its own RelativeLayout and is shown through an
 * OfflineMapActivity supplied by setActivity. Subclasses supply the layout, refresh, view
 * attachment and disposal, while dpToPx and showScreen depend on the activity being set.
 */
package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class MapPage {
    protected OfflineMapActivity activity = null;

    public MapPage() {
        super();
    }

    /**
     * Uses density = densityDpi / 160 and rounds half up: 10 dp at 480 dpi gives 10*3+0.5 = 30.5,
     * stored as 30. Without an activity, the dp value is returned truncated.
     */
    public final int dpToPx(float dp) {
        if(activity == null) {
            return (int)dp;
        }
        float density = activity.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int)(dp * density + 0.5f);
    }

    public abstract RelativeLayout createLayout();
    public abstract void refresh();
    public abstract void attachView(View view);
    public abstract void dispose();
    /**
     * setActivity must have been called first, since the activity is used without a null check.
     */
    public final void showScreen() { activity.showScr();}

    public final void setActivity(OfflineMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true here; subclasses can override it.
     */
    public boolean isEnabled() {
        return true;
    }
}
