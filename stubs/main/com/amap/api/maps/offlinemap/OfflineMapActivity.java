// Stand-in for the AMap map SDK's OfflineMapActivity (the offline map download screen, not served): an Activity
// whose showScr() shows its screen.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.widget.FrameLayout;

public class OfflineMapActivity extends Activity {
    public void showScr() {
        setContentView(new FrameLayout(this));
    }
}
