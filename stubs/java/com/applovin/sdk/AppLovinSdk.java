// Stand-in for the AppLovin SDK (an ad service): keeps its settings, initialises at once and opens the
// mediation debugger screen.
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;

public class AppLovinSdk {
    public static final String ACTION_MEDIATION_DEBUGGER = "com.applovin.MEDIATION_DEBUGGER";
    private static AppLovinSdk sInstance;
    private final Context mContext;
    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private String mMediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk(context);
        }
        return sInstance;
    }

    /**
     * The context is ignored and nothing is set up, unlike AppLovin, which starts its SDK before
     * calling back.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public void showMediationDebugger() {
        mContext.startActivity(new Intent(ACTION_MEDIATION_DEBUGGER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
