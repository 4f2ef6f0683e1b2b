// Stand-in for the Play expansion-file downloader's IDownloaderClient: its states and callbacks.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED = 19;

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
