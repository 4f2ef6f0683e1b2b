// Stand-in for the Play expansion-file downloader's DownloaderService. Its licence check asks a licensing
// server that always refuses, so a download it is started for ends in the unlicensed state; sendState and
// sendProgress broadcast what a real download would report.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloaderService extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    static final String ACTION_STATUS = "com.google.android.vending.expansion.downloader.STATUS";
    static final String EXTRA_STATE = "state";
    static final String EXTRA_TOTAL = "total";
    static final String EXTRA_PROGRESS = "progress";

    public static int startDownloadServiceIfRequired(Context context, String channelId, PendingIntent notificationClient,
                                                     byte[] salt, String publicKey) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent intent = new Intent(context, DownloaderService.class)
                .putExtra("channelId", channelId)
                .putExtra("notificationClient", notificationClient)
                .putExtra("salt", salt)
                .putExtra("publicKey", publicKey);
        // The real service first checks the stored expansion files and can return
        // NO_DOWNLOAD_REQUIRED; this stub always starts the service and reports that a licence
        // check is required.
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    private static boolean checkLicense(String publicKey, byte[] salt) {
        // The licensing server of this stand-in refuses every request.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checkLicense(intent.getStringExtra("publicKey"), intent.getByteArrayExtra("salt"))) {
            sendState(this, IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public static void sendState(Context context, int state) {
        context.sendBroadcast(new Intent(ACTION_STATUS).setPackage(context.getPackageName()).putExtra(EXTRA_STATE, state));
    }

    public static void sendProgress(Context context, DownloadProgressInfo progress) {
        context.sendBroadcast(new Intent(ACTION_STATUS).setPackage(context.getPackageName())
                .putExtra(EXTRA_TOTAL, progress.mOverallTotal).putExtra(EXTRA_PROGRESS, progress.mOverallProgress));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
