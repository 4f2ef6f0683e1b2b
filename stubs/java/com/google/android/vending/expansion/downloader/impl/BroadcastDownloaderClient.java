// Stand-in for the Play expansion-file downloader's BroadcastDownloaderClient: receives the service's
// state and progress broadcasts while registered.
package com.google.android.vending.expansion.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class BroadcastDownloaderClient implements IDownloaderClient {
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(DownloaderService.EXTRA_STATE)) {
                onDownloadStateChanged(intent.getIntExtra(DownloaderService.EXTRA_STATE, STATE_FAILED));
            } else {
                onDownloadProgress(new DownloadProgressInfo(intent.getLongExtra(DownloaderService.EXTRA_TOTAL, 0),
                        intent.getLongExtra(DownloaderService.EXTRA_PROGRESS, 0)));
            }
        }
    };

    public void register(Context context) {
        context.registerReceiver(mReceiver, new IntentFilter(DownloaderService.ACTION_STATUS), Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(mReceiver);
    }
}
