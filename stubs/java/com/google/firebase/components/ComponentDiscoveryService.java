// Stand-in for Firebase's ComponentDiscoveryService: the manifest entry whose meta-data names the registrars.
package com.google.firebase.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ComponentDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
