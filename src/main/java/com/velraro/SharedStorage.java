/*
 * Shares key-value strings among a fixed list of packages. sendData broadcasts the pair to
 * SharedStorageBroadcastReceiver in each listed package, which stores it in that package's
 * SharedData preferences. getData reads only that local store, so a value becomes visible in a
 * package once its receiver has handled the broadcast.
 */
package com.velraro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SharedStorage {
    static final String[] PACKAGE_NAMES = {
            "com.velraro.clinic",
            "com.velraro.cafe"
    };

    public static void sendData(Context context, String key, String data) {
        for (int i = 0; i < PACKAGE_NAMES.length; i++) {
            sendBroadcastIntent(context, key, data, PACKAGE_NAMES[i]);
        }
    }

    private static void sendBroadcastIntent(Context context, String key, String data, String packageName) {
        Intent intent = new Intent();
        intent.setAction("com.friedeggsgames.SharedStorage.data");
        intent.putExtra("key", key);
        intent.putExtra("data", data);
        intent.setPackage(packageName);
        intent.setClassName(packageName, "com.velraro.SharedStorageBroadcastReceiver");
        // Delivers even to packages that are stopped; the explicit class name means only that
        // receiver gets the data.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static String getData(Context context, String key, String defaultData) {
        SharedPreferences sp = context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
        return sp.getString(key, defaultData);
    }
}
