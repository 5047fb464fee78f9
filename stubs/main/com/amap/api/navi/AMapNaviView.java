// Stand-in for the AMap navigation SDK's AMapNaviView (a native navigation screen, not served): a plain view,
// also inflatable from a layout, with a map, its options and a control layout whose exit control (tag "exit")
// calls the listener's onNaviCancel; the layout shows or hides as the options' layoutVisible says.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private final AMap map = new AMap(this);
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private LinearLayout layout;

    public AMapNaviView(Context context) {
        super(context);
        addLayout(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLayout(context);
    }

    private void addLayout(Context context) {
        layout = new LinearLayout(context);
        Button exit = new Button(context);
        exit.setText("Exit");
        exit.setTag("exit");
        exit.setOnClickListener(view -> {
            if (listener != null) {
                listener.onNaviCancel();
            }
        });
        layout.addView(exit);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public AMap getMap() {
        return map;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
        layout.setVisibility(options.isLayoutVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * All four lifecycle methods are empty in this stub. In the AMap SDK these calls pass the
     * host's lifecycle on to the view's map and navigation display, and the host must make them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
