// Stand-in for the Play expansion-file downloader's DownloadsDB: the download's flags, kept in preferences.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadsDB {
    private static DownloadsDB sInstance;
    private final SharedPreferences mPrefs;

    private DownloadsDB(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("DownloadsDB", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadsDB getDB(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadsDB(context);
        }
        return sInstance;
    }

    /**
     * The library's DownloadsDB writes these flags to a metadata table in its SQLite database
     * instead.
     */
    public boolean updateFlags(int flags) {
        return mPrefs.edit().putInt("flags", flags).commit();
    }
}
