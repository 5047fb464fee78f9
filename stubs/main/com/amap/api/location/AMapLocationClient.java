// Stand-in for the AMap location SDK's AMapLocationClient (a positioning service, not served): reports the
// device's GPS fixes from Android's LocationManager, at most one per interval, as AMapLocation; error 12 when the
// app lacks the location permission. Background mode shows its notification.
package com.amap.api.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private int notificationId = -1;
    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void startLocation() {
        if (!permitted()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION,
                            "no location permission"));
                }
            });
            return;
        }
        // Only the GPS provider is asked, whatever mode the option holds, while the AMap SDK's
        // client also locates by network in its high-accuracy and battery-saving modes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f, fixes,
                Looper.getMainLooper());
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixes);
    }

    /** The device's last GPS fix, or null when there is none or no permission. */
    public AMapLocation getLastKnownLocation() {
        if (!permitted()) {
            return null;
        }
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return last == null ? null : new AMapLocation(last);
    }

    /** Keeps locating in the background, with this notification shown meanwhile. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        // In this stub this only posts the notification; the AMap SDK's client also moves its
        // location service to the foreground with it.
        this.notificationId = notificationId;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
        if (notificationId != -1) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            notificationId = -1;
        }
    }
}
