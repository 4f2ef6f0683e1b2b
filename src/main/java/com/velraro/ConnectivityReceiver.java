package com.velraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells native code whether the device is online each time connectivity changes. */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NativeBridgeCallback.messageReceived("ConnectivityReceiver", "connectivityChanged", MainActivityBase.isOnline(context) ? "true" : "false");
    }
}
