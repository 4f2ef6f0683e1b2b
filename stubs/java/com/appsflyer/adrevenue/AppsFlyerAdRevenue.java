// Stand-in for AppsFlyer's ad revenue SDK (an attribution service): keeps each logged ad revenue.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue sInstance;
    private static final List<String> sLogged = new ArrayList<>();
    private final Application mApplication;

    private AppsFlyerAdRevenue(Application application) {
        mApplication = application;
    }

    public static synchronized void initialize(AppsFlyerAdRevenue adRevenue) {
        sInstance = adRevenue;
    }

    public static synchronized void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                                 Currency currency, double revenue, Map<String, String> additionalParameters) {
        if (sInstance == null) {
            throw new IllegalStateException("AppsFlyerAdRevenue is not initialized");
        }
        // Unlike the real SDK, which sends the revenue event to AppsFlyer, this stub only adds a
        // text line to an in-memory list.
        sLogged.add(monetizationNetwork + " " + mediationNetwork + " " + currency.getCurrencyCode() + " " + revenue + " " + additionalParameters);
    }

    public static synchronized List<String> getLoggedRevenues() {
        return new ArrayList<>(sLogged);
    }

    public static class Builder {
        private final Application mApplication;

        public Builder(Application application) {
            mApplication = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(mApplication);
        }
    }
}
