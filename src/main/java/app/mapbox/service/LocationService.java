/*
 * Runs as a started service whose one job is to promote itself to the foreground with a
 * notification built from the title and content extras of its start intent. On API 26 and later it
 * creates a notification channel with the package name as its id once per service instance before
 * building; earlier versions use the builder without a channel. onDestroy leaves the foreground
 * state and removes the notification.
 */
package app.mapbox.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service {
    /**
     * Set to the service itself in onCreate; buildNotification reads it, so it cannot run before
     * onCreate.
     */
    private Context context;
    private NotificationManager notificationManager = null;
    /**
     * Guards channel creation, so repeated onStartCommand calls create it only once.
     */
    boolean channelCreated = false;

    @SuppressLint("NewApi")
    private Notification buildNotification(String title, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.notificationManager == null)
                this.notificationManager = ((NotificationManager) context.getSystemService("notification"));
            // The builder below must use this same string, or the notification would not be tied
            // to the channel just created.
            String channelId = context.getPackageName();
            if (!this.channelCreated) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                this.notificationManager.createNotificationChannel(notificationChannel);
                this.channelCreated = true;
            }
            builder = new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }
            // The small icon is the application's icon; a null title or content is passed to the
            // builder as is.
            builder.setSmallIcon(context.getApplicationInfo().icon)
            .setContentTitle(title)
            .setContentText(content)
            .setWhen(System.currentTimeMillis());
        // build() exists from API 16; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return builder.build();
        return builder.getNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("MapboxPlugin", "onBind()");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        Log.d("MapboxPlugin", "LocationBackGroundService onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification posted by startForeground.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MapboxPlugin", "onStartCommand()");
        int notificationId = 2002;
        // A sticky restart after the process died brings a null intent: no title or content.
        String title = intent == null ? null : intent.getStringExtra("notificationTitle");
        String content = intent == null ? null : intent.getStringExtra("notificationContent");
        Notification notification = buildNotification(title, content);
        // The id is the same on every start, so a repeated start replaces the notification instead
        // of adding a second one.
        startForeground(notificationId, notification);
        // The base Service returns START_STICKY for current targets, which is how the null-intent
        // restart above can occur.
        return super.onStartCommand(intent, flags, startId);
    }
}
