/*
 * Shows a local notification each time an alarm broadcast arrives. The title is the app's label
 * and the body comes from the "alertBody" extra. Before building the notification, the code makes
 * sure the "default" channel exists, optionally uses a subclass-supplied custom layout, and
 * attaches a tap action that opens the subclass's main activity. Subclasses supply the icons,
 * colour, tag and activity class, and can opt in to custom layouts.
 */
package com.velraro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public abstract class AlarmReceiverBase extends BroadcastReceiver {
    /**
     * A process-wide counter that is incremented before each notify, so the first id is 1 and
     * later alarms do not replace earlier notifications. It resets to 0 whenever the process
     * restarts.
     */
    private static int notificationId = 0;

    static final String CHANNEL_ID = "default";
    static final String CHANNEL_DESCRIPTION = "Default";
    
    protected abstract Class<?> getMainActivityClass();
    protected abstract String getTag();
    /**
     * When overridden to return true, the three id getters below must also be overridden; their -1
     * defaults are not valid resource ids.
     */
    protected boolean useCustomNotifications(){ return false; }
    protected int getCustomNotificationLayoutId(){ return -1; }
    protected int getCustomNotificationTitleId(){ return -1; }
    protected int getCustomNotificationBodyId(){ return -1; }

    protected abstract int getSmallIconId();
    protected abstract int getLargeIconId();
    protected abstract int getColorId();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getTag(), "AlarmReceiver.onReceive");
        final Bundle extras = intent.getExtras();

        final NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String title = getApplicationName(context);
        // A missing "alertBody" extra gives an empty body rather than null.
        final String text = extras.getString("alertBody", "");
        // Called for its side effect of creating the channel on Android O and later; the returned
        // channel is not used here.
        getNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(getSmallIconId())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconId()))
                .setColor(context.getColor(getColorId()))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID);

        if(useCustomNotifications()){
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), getCustomNotificationLayoutId());
            notificationLayout.setTextViewText(getCustomNotificationTitleId(), title);
            notificationLayout.setTextViewText(getCustomNotificationBodyId(), text);
            builder.setContent(notificationLayout);
        }

        try{
            // The request code comes from the current time truncated to int, so each notification
            // usually gets its own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting the
            // previous one.
            Intent notificationIntent = new Intent(context.getApplicationContext(), getMainActivityClass());
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), (int)System.currentTimeMillis(), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(contentIntent);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification n = builder.build();
            notificationMgr.notify(++notificationId, n);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel;
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel existingChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (existingChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            else{
                notificationChannel = existingChannel;
            }
            return notificationChannel;
        }
        else{
            return null;
        }
    }

    private static String getApplicationName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
