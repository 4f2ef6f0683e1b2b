/*
 * Receives the broadcasts sent by SharedStorage and writes each key and data string into this
 * package's SharedData preferences, where SharedStorage.getData reads them. A later broadcast with
 * the same key overwrites the earlier value.
 */
package com.velraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedStorageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("key");
        String value = intent.getStringExtra("data");
        Log.d("SharedStorageBroadcastReceiver", "Data received in " + context.getPackageName() + ": " + key + " - " + value);
        saveData(context, key, value);
    }

    private void saveData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply saves asynchronously, so onReceive returns without waiting for the disk write.
        editor.apply();
    }
}
