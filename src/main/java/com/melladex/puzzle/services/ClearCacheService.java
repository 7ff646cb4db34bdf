/*
 * Empties the app's cache directory and its Pictures directory on the IntentService worker thread,
 * running as a foreground service with a notification while it works. startClearing launches it.
 * onStartCommand posts the notification before handing the intent to the base class, which queues
 * it for onHandleIntent, and the service stops itself once the queue is empty.
 */
package com.melladex.puzzle.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melladex.puzzle.R;
import com.melladex.puzzle.utils.FileUtils;

public class ClearCacheService extends IntentService {

    public ClearCacheService() {
        super(ClearCacheService.class.getSimpleName());
    }

    public static void startClearing(Context context) {
        // From Android O a background start must use startForegroundService, which requires the
        // service to call startForeground soon after; onStartCommand does that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, ClearCacheService.class));
        } else {
            context.startService(new Intent(context, ClearCacheService.class));
        }
    }

    public final void clearCache() {
        FileUtils.clearDirectory(FileUtils.getCachePath(getBaseContext()));
        FileUtils.clearDirectory(FileUtils.getAppPath(getBaseContext(), Environment.DIRECTORY_PICTURES));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        clearCache();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 用来在通知栏显示的
        Context context = getBaseContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the builder below uses the same channel id, which
        // older versions ignore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("clear_cache", "清理缓存", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new NotificationCompat.Builder(context, "clear_cache")
                .setContentText("清理缓存")
                .setSmallIcon(R.drawable.common_google_signin_btn_icon_disabled)
                .build();
        startForeground(110, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
