/*
 * Owns one AMapLocationClient, created in the constructor, and runs it for a listener supplied by
 * the caller. startLocation builds new high-accuracy options with the given interval, attaches the
 * listener and starts the client. Before starting, it turns on background locating with a
 * notification when that is requested and both texts are given. stopLocation stops, destroys and
 * drops the client, so later calls need a new LocationService; the channel handler creates one on
 * its next request.
 */
package app.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationService {
    private Context context;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    private NotificationManager notificationManager = null;
    /**
     * Becomes true after the first notification channel is created, so later notifications from
     * this instance reuse that channel, whose id is the package name.
     */
    boolean channelCreated = false;

    public LocationService(Context context) {
        this.context = context;
        locationClient = new AMapLocationClient(context);
    }

    @SuppressLint("NewApi")
    private Notification buildNotification(String title, String content) {
        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = context.getPackageName();
            if(!channelCreated) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            builder = new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis());

        // builder.build() is used from Jelly Bean on; older releases use getNotification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    public void stopLocation() {
        // Repeated calls do no harm: the client is stopped and destroyed only while it exists, and
        // the field is null afterwards.
        if(locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    public AMapLocation getLastLocation() {
        // Needs a live client, so it must be called before stopLocation.
        return locationClient.getLastKnownLocation();
    }

    public void startLocation(AMapLocationListener locationListener, int interval,
                              boolean enableBackground, String title, String content) {
        // The options are rebuilt on every start, so a second call replaces the interval and mode
        // instead of adding to them.
        clientOption = new AMapLocationClientOption();
        clientOption.setInterval(interval);
        locationClient.setLocationListener(locationListener);
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(clientOption);
        Log.v("AMapPlugin","enableBackgroundLocation enableBackground:" + enableBackground);
        // Background locating needs all three: the flag plus a non-null title and content. If
        // either string is null, background locating is not enabled.
        if(enableBackground && title != null && content != null) {
            Log.v("AMapPlugin","enableBackgroundLocation title:" + title);
            Log.v("AMapPlugin","enableBackgroundLocation content:" + content);
            locationClient.enableBackgroundLocation(2002, buildNotification(title, content));
        }
        // Starting comes last, once the listener, the options and any background notification are
        // in place.
        locationClient.startLocation();

    }

}
