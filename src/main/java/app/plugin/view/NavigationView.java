/*
 * A navigation view on the AMap navigation SDK that forwards navigation events to a Flutter
 * channel handler. initNavigation must run first: it starts the view's lifecycle, makes this view
 * its own view listener and installs a callback on the listener proxy that relays route info,
 * arrival and location to the channel. startNavigation and stopNavigation drive the shared
 * AMapNavi instance for a real or emulated run. The cancel button is reported back through the
 * channel.
 */
package app.plugin.view;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviLocation;

import amap.navigation.NavigationViewChannelHandler;

public class NavigationView extends AMapNaviView implements AMapNaviViewListener {
    private Context context;
    private AMapNaviView naviView;
    private NavigationViewChannelHandler navigationChannel;

    public NavigationView(Context context) {
        super(context);
        this.context = context;
        this.naviView = this;
    }

    /**
     * Speech is started unless a phrase is playing (then it is on already), and stopped whenever it
     * is turned off, since isTtsPlaying tells only whether a phrase is being spoken right now.
     */
    public void setSpeakEnabled(boolean enabled) {
        if(enabled && !AMapNavi.getInstance(context).isTtsPlaying()) {
            AMapNavi.getInstance(context).startSpeak();
        }
        if(!enabled) {
            AMapNavi.getInstance(context).stopSpeak();
        }
    }

    public void initNavigation() {
        naviView.onCreate(null);
        naviView.setAMapNaviViewListener(this);
        // Each relay checks the channel, because navigation callbacks can fire before
        // setMethodChannel is called.
        com.amap.plugin.navi.callback.NaviListenerProxy.getInstance(context).setCallback(new com.amap.plugin.navi.callback.NaviCallback() {
            @Override
            public void onNaviInfo(int pathLength, int curIconType, int curStepRetainDistance, int nextIconType, int nextStepLength, String curRoadName, String nextRoadName, int restTime) {
                if(navigationChannel != null) {
                    navigationChannel.sendNavigationInfo(pathLength, curIconType, curStepRetainDistance, nextIconType, nextStepLength, curRoadName, nextRoadName, restTime);
                }
            }

            @Override
            public void onArriveDestination() {
                if(navigationChannel != null) {
                    navigationChannel.notifyArriveDestination();
                }
            }

            @Override
            public void onLocationChange(AMapNaviLocation location) {
                if(navigationChannel != null) {
                    navigationChannel.sendLocation(location);
                }
            }
        });
    }

    public void startNavigation(boolean enableTts, boolean shouldMock) {
        AMapNavi.getInstance(context).setUseInnerVoice(enableTts, true);
        // startSpeak takes effect only while the built-in voice is used, so speech runs only with
        // enableTts.
        AMapNavi.getInstance(context).startSpeak();
        if(shouldMock) {
            // Speed 30 is set only for the emulated run; a GPS run leaves the emulator speed
            // untouched.
            AMapNavi.getInstance(context).setEmulatorNaviSpeed(30);
            // 2: emulated navigation
            AMapNavi.getInstance(context).startNavi(2);
        } else {
            // 1: GPS navigation
            AMapNavi.getInstance(context).startNavi(1);
        }
    }

    public void stopNavigation() {
        // GPS is stopped before navigation ends, and speech is stopped only if a phrase is playing
        // at that moment.
        AMapNavi.getInstance(context).stopGPS();
        if(AMapNavi.getInstance(context).isTtsPlaying()) {
            AMapNavi.getInstance(context).stopSpeak();
        }
        AMapNavi.getInstance(context).stopNavi();
    }

    public void setMethodChannel(NavigationViewChannelHandler navigationChannel) {
        this.navigationChannel = navigationChannel;
    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {
        Log.v("AMapPlugin", "onNaviCancel");
        // Unlike the callback relays, there is no null check here, so setMethodChannel must be
        // called before the user can cancel.
        navigationChannel.notifyCancelNavigation();
    }

    @Override
    public boolean onNaviBackClick() {
        Log.v("AMapPlugin", "onNaviBackClick");
        return false;
    }

    /**
     * This and the following listener callbacks are required by AMapNaviViewListener and do
     * nothing, as does onNaviSetting.
     */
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
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }
}
