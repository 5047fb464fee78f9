// Stand-in for the AMap navigation SDK's AMapNavi (a client of AMap's route server and a guidance engine, not
// served): plans a ride route from the device's last GPS fix to the destination (north or south first, then east
// or west, with points every 50 m, its time at a riding speed of 15 km/h), and guides along it through the
// listeners: emulated (type 2, one update a second at the emulator speed) or following the device's fixes
// (type 1, arrival within 20 m of the destination). Its built-in voice, while used and on, says a phrase at the
// start of each step through Android's TextToSpeech; isTtsPlaying is true while a phrase lasts (2 s).
package com.amap.api.navi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    private static final float RIDING_SPEED_KMH = 15f;
    private static final double POINT_SPACING = 50;
    private static final long EMULATOR_TICK_MS = 1000;
    private static final float ARRIVAL_RADIUS = 20f;
    /** Icons of the action at a step's end. */
    private static final int ICON_LEFT = 2, ICON_RIGHT = 3, ICON_ARRIVED = 15;
    /** The route server's error code when there is no start point. */
    private static final int ERROR_NO_START = 2;
    private static final long PHRASE_MS = 2000;

    private static AMapNavi instance;
    private static int nextRouteId = 12;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> naviPaths = new HashMap<>();
    private AMapNaviPath path;
    /** Metres from the start to each point of the path, to each step's end, and each step's road. */
    private double[] along;
    private double[] stepEnds;
    private final List<String> roads = new ArrayList<>();
    private int emulatorSpeed = 60;
    private boolean ttsPlaying;
    private boolean useInnerVoice;
    private boolean speaking;
    private TextToSpeech tts;
    private int announcedStep;
    private Runnable emulator;
    private double progress;
    private LocationListener follower;

    private AMapNavi(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Nothing in this stub calls onInitNaviSuccess or onInitNaviFailure. The AMap SDK's navigation
     * instance reports through them once its engine has started.
     */
    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Ends guidance and forgets listeners and routes; the next getInstance makes a new one. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPaths.clear();
        path = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Plans from the last fix; the answer comes to the listeners on the main thread. */
    public boolean calculateRideRoute(final NaviLatLng to) {
        final Location fix = permitted() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        handler.post(() -> {
            if (fix == null) {
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteFailure(new AMapCalcRouteResult(new int[0], ERROR_NO_START));
                }
                return;
            }
            plan(new NaviLatLng(fix.getLatitude(), fix.getLongitude()), to);
            int id = nextRouteId++;
            naviPaths.clear();
            naviPaths.put(id, path);
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteSuccess(new AMapCalcRouteResult(new int[]{id}, 0));
            }
        });
        return true;
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    private void plan(NaviLatLng from, NaviLatLng to) {
        NaviLatLng corner = new NaviLatLng(to.getLatitude(), from.getLongitude());
        NaviLatLng[][] legs = {{from, corner}, {corner, to}};
        String[] legRoads = {to.getLatitude() >= from.getLatitude() ? "northward" : "southward",
                to.getLongitude() >= from.getLongitude() ? "eastward" : "westward"};
        boolean turnRight = (to.getLatitude() >= from.getLatitude()) == (to.getLongitude() >= from.getLongitude());
        List<NaviLatLng> coords = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        List<AMapNaviStep> steps = new ArrayList<>();
        List<Double> ends = new ArrayList<>();
        roads.clear();
        coords.add(from);
        distances.add(0.0);
        double total = 0;
        for (int leg = 0; leg < legs.length; leg++) {
            double length = distance(legs[leg][0], legs[leg][1]);
            if (length < 1 && !(leg == legs.length - 1 && steps.isEmpty())) {
                continue;
            }
            int parts = Math.max(1, (int) Math.ceil(length / POINT_SPACING));
            for (int i = 1; i <= parts; i++) {
                double f = (double) i / parts;
                coords.add(i == parts ? legs[leg][1] : new NaviLatLng(
                        legs[leg][0].getLatitude() + f * (legs[leg][1].getLatitude() - legs[leg][0].getLatitude()),
                        legs[leg][0].getLongitude() + f * (legs[leg][1].getLongitude() - legs[leg][0].getLongitude())));
                distances.add(total + f * length);
            }
            total += length;
            boolean last = leg == legs.length - 1 || distance(legs[leg + 1][0], legs[leg + 1][1]) < 1;
            steps.add(new AMapNaviStep((int) Math.round(length), last ? ICON_ARRIVED : turnRight ? ICON_RIGHT : ICON_LEFT));
            ends.add(total);
            roads.add(legRoads[leg]);
            if (last) {
                break;
            }
        }
        along = new double[distances.size()];
        for (int i = 0; i < along.length; i++) {
            along[i] = distances.get(i);
        }
        stepEnds = new double[ends.size()];
        for (int i = 0; i < stepEnds.length; i++) {
            stepEnds[i] = ends.get(i);
        }
        path = new AMapNaviPath(coords, steps, (int) Math.round(total), time(total));
    }

    private static int time(double metres) {
        return (int) Math.round(metres / (RIDING_SPEED_KMH / 3.6));
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return naviPaths;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    private NaviLatLng positionAt(double metres) {
        List<NaviLatLng> coords = path.getCoordList();
        for (int i = 1; i < along.length; i++) {
            if (metres <= along[i]) {
                double span = along[i] - along[i - 1];
                double f = span > 0 ? (metres - along[i - 1]) / span : 1;
                NaviLatLng a = coords.get(i - 1);
                NaviLatLng b = coords.get(i);
                return new NaviLatLng(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + f * (b.getLongitude() - a.getLongitude()));
            }
        }
        return coords.get(coords.size() - 1);
    }

    private NaviInfo infoAt(double metres) {
        int step = 0;
        while (step < stepEnds.length - 1 && metres >= stepEnds[step]) {
            step++;
        }
        double total = along[along.length - 1];
        return new NaviInfo(step, path.getSteps().get(step).getIconType(), (int) Math.round(stepEnds[step] - metres),
                (int) Math.round(total - metres), time(total - metres), roads.get(step),
                step + 1 < roads.size() ? roads.get(step + 1) : "");
    }

    public void setEmulatorNaviSpeed(int speedKmh) {
        this.emulatorSpeed = speedKmh;
    }

    /** 2: emulated along the route; 1: following the device's fixes. False without a planned route. */
    public boolean startNavi(int type) {
        if (path == null) {
            return false;
        }
        stopNavi();
        for (AMapNaviListener listener : listeners) {
            listener.onStartNavi(type);
        }
        progress = 0;
        announcedStep = -1;
        if (type == 2) {
            emulator = new Runnable() {
                @Override
                public void run() {
                    double total = along[along.length - 1];
                    progress = Math.min(total, progress + emulatorSpeed / 3.6 * EMULATOR_TICK_MS / 1000);
                    AMapNaviLocation location = new AMapNaviLocation(positionAt(progress), emulatorSpeed);
                    for (AMapNaviListener listener : listeners) {
                        listener.onLocationChange(location);
                    }
                    if (progress >= total) {
                        emulator = null;
                        for (AMapNaviListener listener : listeners) {
                            listener.onEndEmulatorNavi();
                        }
                        return;
                    }
                    NaviInfo info = infoAt(progress);
                    for (AMapNaviListener listener : listeners) {
                        listener.onNaviInfoUpdate(info);
                    }
                    announce(info);
                    handler.postDelayed(this, EMULATOR_TICK_MS);
                }
            };
            handler.postDelayed(emulator, EMULATOR_TICK_MS);
        } else if (permitted()) {
            follower = this::follow;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, follower, Looper.getMainLooper());
        }
        return true;
    }

    /** One fix during GPS guidance: progress is taken at the nearest point of the route. */
    private void follow(Location fix) {
        // Each fix is snapped to the nearest route point with no check for leaving the route, so
        // onReCalculateRouteForYaw is never sent here. The AMap SDK plans again when the rider
        // strays off the route.
        NaviLatLng at = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        List<NaviLatLng> coords = path.getCoordList();
        int nearest = 0;
        for (int i = 1; i < coords.size(); i++) {
            if (distance(at, coords.get(i)) < distance(at, coords.get(nearest))) {
                nearest = i;
            }
        }
        progress = along[nearest];
        AMapNaviLocation location = new AMapNaviLocation(at, fix.getSpeed() * 3.6f);
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(location);
        }
        if (distance(at, coords.get(coords.size() - 1)) <= ARRIVAL_RADIUS) {
            stopGPS();
            for (AMapNaviListener listener : listeners) {
                listener.onArriveDestination();
            }
            return;
        }
        NaviInfo info = infoAt(progress);
        for (AMapNaviListener listener : listeners) {
            listener.onNaviInfoUpdate(info);
        }
        announce(info);
    }

    /** The built-in voice: a phrase when a new step starts, if the voice is used and on. */
    private void announce(NaviInfo info) {
        if (!useInnerVoice || !speaking || info.getCurStep() == announcedStep) {
            return;
        }
        announcedStep = info.getCurStep();
        if (tts == null) {
            tts = new TextToSpeech(context, status -> { });
        }
        tts.speak(info.getCurrentRoadName() + ", " + info.getCurStepRetainDistance() + " m", TextToSpeech.QUEUE_ADD,
                null, null);
        ttsPlaying = true;
        handler.postDelayed(() -> ttsPlaying = false, PHRASE_MS);
    }

    public void stopNavi() {
        if (emulator != null) {
            handler.removeCallbacks(emulator);
            emulator = null;
        }
        stopGPS();
    }

    /** Stops following the device's fixes. */
    public void stopGPS() {
        if (follower != null) {
            locationManager.removeUpdates(follower);
            follower = null;
        }
    }

    /**
     * callBackText is ignored, and nothing here calls onGetNavigationText. In the AMap SDK that
     * argument decides whether each guidance phrase's text is also sent to the listeners.
     */
    public void setUseInnerVoice(boolean useInnerVoice, boolean callBackText) {
        this.useInnerVoice = useInnerVoice;
    }

    /** Turns the built-in voice on. */
    public void startSpeak() {
        speaking = true;
    }

    /** Turns the built-in voice off, cutting a phrase short. */
    public void stopSpeak() {
        speaking = false;
        ttsPlaying = false;
        if (tts != null) {
            tts.stop();
        }
    }

    /** Whether a phrase is being spoken at this instant (not whether the voice is on). */
    public boolean isTtsPlaying() {
        return ttsPlaying;
    }

    /** Whether guidance runs and where it stands: what the navigation view draws. */
    @Override
    public String toString() {
        if (emulator == null && follower == null) {
            return "guidance off";
        }
        NaviInfo info = infoAt(progress);
        return "guidance " + (emulator != null ? "emulated" : "gps") + " at " + Math.round(progress) + " m on "
                + info.getCurrentRoadName() + ", " + info.getCurStepRetainDistance() + " m to "
                + (info.getNextRoadName().isEmpty() ? "the destination" : info.getNextRoadName())
                + ", " + info.getPathRetainDistance() + " m and " + info.getPathRetainTime() + " s left";
    }
}
