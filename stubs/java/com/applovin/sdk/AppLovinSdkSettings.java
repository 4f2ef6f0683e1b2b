// Stand-in for AppLovin's AppLovinSdkSettings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean mVerboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return mVerboseLogging;
    }
}
