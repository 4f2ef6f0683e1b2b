// Stand-in for AppLovin's AppLovinPrivacySettings: the user's consent, kept in the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static final String KEY = "has_user_consent";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin.privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(KEY, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return prefs(context).getBoolean(KEY, false);
    }

    public static boolean isUserConsentSet(Context context) {
        return prefs(context).contains(KEY);
    }
}
