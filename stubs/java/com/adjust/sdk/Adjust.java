// Stand-in for the Adjust SDK (an attribution service): keeps the config, the session's resumed state and
// the tracked ad revenue; an attribution, which only Adjust's servers originate, reaches the app's listener
// through attributionChanged.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig sConfig;
    private static boolean sResumed;
    private static final List<AdjustAdRevenue> sAdRevenues = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
        sResumed = false;
        sAdRevenues.clear();
    }

    public static synchronized void onResume() {
        sResumed = true;
    }

    public static synchronized void onPause() {
        sResumed = false;
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        sAdRevenues.add(adRevenue);
    }

    public static synchronized void attributionChanged(AdjustAttribution attribution) {
        if (sConfig != null && sConfig.onAttributionChangedListener != null) {
            sConfig.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static synchronized AdjustConfig getConfig() {
        return sConfig;
    }

    public static synchronized boolean isResumed() {
        return sResumed;
    }

    public static synchronized List<AdjustAdRevenue> getAdRevenues() {
        return new ArrayList<>(sAdRevenues);
    }
}
