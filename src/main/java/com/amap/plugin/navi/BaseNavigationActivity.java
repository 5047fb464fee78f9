/*
 * Base activity for AMap navigation screens: it passes pause, resume and destroy on to the
 * navigation view and handles the view's callbacks. Subclasses assign naviView (RouteNaviActivity
 * does so in onCreate), and onPause, onResume and onDestroy use it without a null check, so it
 * must be set during onCreate. onCreate sets the emulated driving speed of the AMapNavi instance
 * to 30, and onDestroy stops navigation on it.
 */
package com.amap.plugin.navi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

import app.plugin.PermissionActivity;

public class BaseNavigationActivity extends PermissionActivity
        implements AMapNaviViewListener {

    protected AMapNaviView naviView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            intent.getStringExtra("ttsAppId");
            intent.getBooleanExtra("mute", false);
        }

        // 设置模拟导航的行车速度
        AMapNavi.getInstance(activity).setEmulatorNaviSpeed(30);
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        // Navigation is stopped after the view has been destroyed.
        AMapNavi.getInstance(activity).stopNavi();
        Log.v("AMapPlugin", "BaseNavigationActivity onDestroy mAMapNavi");
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        Log.v("AMapPlugin", "onNaviCancel");
        // Cancelling navigation from the view closes this screen.
        activity.finish();
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean b) {
    }

    @Override
    public boolean onNaviBackClick() {
        Log.v("AMapPlugin", "onNaviBackClick");
        return false;
    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int mapType) {

    }
}
