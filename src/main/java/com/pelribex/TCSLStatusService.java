/*
 * Keeps a status notification in step with whether the app is in the foreground. Each start
 * command schedules a one-shot check 200 ms later. If a process with this package's name has
 * foreground importance, the notification is removed; otherwise it is posted. Stopping the service
 * also removes it. The notification is built from StatusServiceController.currentActivity, and a
 * tap reopens that activity's class.
 */
package com.pelribex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TCSLStatusService extends Service {

    private ActivityManager activityManager;
    private String packageName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        // A fresh Timer is created for each start command, and its thread is released by cancel
        // after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAppInForeground()) {
                    cancelNotification();
                } else {
                    showNotification();
                }
                timer.cancel();
            }
        }, 200);

        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Matches only a process whose name equals the package name, so work in other
                // processes of the app does not count as foreground.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotification();
    }

    /**
     * Both the context and the tap target come from currentActivity; any exception while building
     * or posting is logged, and no notification appears.
     */
    public void showNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = new Notification.Builder(StatusServiceController.currentActivity);
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setTicker("显示第二个通知");
            mBuilder.setContentTitle("示例点餐系统运行中");
            mBuilder.setContentText("点击进入");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);//自己维护通知的消失

            Intent notificationIntent = new Intent(StatusServiceController.currentActivity, StatusServiceController.currentActivity.getClass());
            // Request code 0 with no flags, so an existing PendingIntent matching this intent is
            // returned unchanged.
            PendingIntent contentIntent = PendingIntent.getActivity(StatusServiceController.currentActivity, 0, notificationIntent, 0);
            mBuilder.setContentIntent(contentIntent);

            // Id 124 is shared with cancelNotification, so each post replaces the previous one and
            // a single cancel clears it.
            notificationManager.notify(124, mBuilder.build());
        } catch (Exception e) {
            Log.e("TCSLStatusService", "showNotification failed", e);
        }
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(124);
    }
}
