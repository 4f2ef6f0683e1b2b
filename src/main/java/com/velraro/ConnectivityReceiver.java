package com.velraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells native code whether the device is online each time connectivity changes. */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean online = ni != null && ni.isConnectedOrConnecting();
        NativeBridgeCallback.messageReceived("ConnectivityReceiver", "connectivityChanged", online ? "true" : "false");
    }
}
