/*
 * Full-screen navigation screen that lays out an AMap navigation view, hands it to the base
 * class's lifecycle handling and starts navigation at once. The intent's simulation extra, true
 * when missing, selects navigation type 2 over type 1.
 */
package com.amap.plugin.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

import app.plugin.LayoutIds;
import app.plugin.ViewIds;

public class RouteNaviActivity extends BaseNavigationActivity
        implements AMapNaviViewListener {

    private boolean simulationMode = true;

    /**
     * 按给定模式开始导航
     */
    private void startRouteNavi(int naviType) {
        // The navigation type goes to startNavi unchanged.
        AMapNavi.getInstance(activity).startNavi(naviType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.cyclingLayout);

        // Sets the base class's naviView, which its onPause, onResume and onDestroy use.
        naviView = (AMapNaviView) findViewById(ViewIds.naviView);
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        Intent intent = getIntent();
        // Without an intent the view is set up but navigation never starts.
        if(intent == null) {
            return;
        }
        simulationMode = intent.getBooleanExtra("simulation", true);
        int naviType = 0;
        if (simulationMode) {
            naviType = 2; // 模拟导航
        } else {
            naviType = 1; // 实时导航
        }
        startRouteNavi(naviType);
    }
}
