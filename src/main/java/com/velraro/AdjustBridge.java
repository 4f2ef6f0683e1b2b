/*
 * Connects the Adjust attribution SDK and its purchase-verification add-on to native code through
 * JNI. init has to run first: it chooses the sandbox or production environment, installs an
 * attribution listener that forwards every attribution field to nativeSetAttribution, starts the
 * SDK and ties its resume/pause calls to the app's activities. After that, trackAdRevenue reports
 * ad earnings and verifyPurchase checks a store receipt. The verification result arrives later
 * through nativePurchaseVerificationFinished, carrying the caller's callbackId.
 */
package com.velraro;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

class AdjustBridge {
    private static final String LOG_TAG = "Velraro AdjustBridge";

    public static void init(Activity activity, String appToken, boolean sandboxMode)
    {
        // A build counts as debug when the installed package has FLAG_DEBUGGABLE set, which is
        // true for debuggable builds whatever sandboxMode says.
        boolean isDebug = false;
        final ApplicationInfo info = activity.getApplicationInfo();
        final int applicationFlags = info.flags;
        if ((applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebug = true;
        }
        
        String environment;
        // Either switch selects sandbox. For example, a release build with sandboxMode false goes
        // to production, while a debuggable build goes to sandbox even if sandboxMode is false.
        if(sandboxMode || isDebug){
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        else{
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config = new AdjustConfig(activity, appToken, environment);
    
        // Verbose SDK logging follows only the debuggable flag, so a release build run with
        // sandboxMode stays at the default log level.
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
    
        // Cost data is requested so that costType, costAmount and costCurrency can be filled in
        // the attribution passed to native code below.
        config.setNeedsCost(true);
        config.setSendInBackground(true);
        
        // SET DELEGATE
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(LOG_TAG, "onAttributionChanged");
                // The argument order must match the native declaration of nativeSetAttribution
                // exactly. Every field is forwarded as delivered, with no defaults substituted.
                nativeSetAttribution(
                    attribution.trackerToken, attribution.trackerName,
                    attribution.network, attribution.campaign, attribution.adgroup,
                    attribution.creative, attribution.clickLabel, attribution.adid,
                    attribution.costType, attribution.costAmount, attribution.costCurrency,
                    attribution.fbInstallReferrer
                );
            }
        });
            
        Adjust.onCreate(config);
        // The callbacks only see lifecycle events that happen after registration, so the activity
        // that is already running is covered by the manual Adjust.onResume call at the end of
        // init.
        activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        
        // The purchase add-on gets its environment by the same sandboxMode-or-debuggable rule, so
        // both SDKs report to matching environments.
        String iap_environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        if (sandboxMode || isDebug){
                iap_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustPurchase.init(new ADJPConfig(appToken, iap_environment));
        
        // Marks the session as active straight away, because the current activity's resume has
        // already happened before the callbacks were registered.
        Adjust.onResume();
    }
    
    public static void trackAdRevenue(double amount, String currency, String unitId, String network, String placement) {
        Log.d(LOG_TAG, "trackAdRevenue: " + amount + currency + ", " + unitId + ", " + network + ", " + placement);
        // Revenue is always tagged as coming from AppLovin MAX, matching the revenue events that
        // ApplovinBridge produces.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        adRevenue.setRevenue(amount, currency);
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(unitId);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }
    
    public static void verifyPurchase(final String productId, String transactionId, String receipt, final long callbackId) {
        AdjustPurchase.verifyPurchase(productId, transactionId, receipt, new OnADJPVerificationFinished() {
            @Override
            public void onVerificationFinished(ADJPVerificationInfo adjpVerificationInfo) {
                // The verification state is sent as its enum ordinal, so native code must number
                // the states in the same order. callbackId is returned unchanged so the result can
                // be matched to the request that started it.
                nativePurchaseVerificationFinished(
                    adjpVerificationInfo.getVerificationState().ordinal(),
                    adjpVerificationInfo.getStatusCode(),
                    adjpVerificationInfo.getMessage(),
                    callbackId
                );
            }
        });
    }
    
    
    
    
    
    /**
     * Only resume and pause are forwarded to the SDK, one call per activity transition; every
     * other lifecycle event is ignored.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        
        @Override
        public void onActivityStarted(Activity activity) {}
        
        @Override
        public void onActivityStopped(Activity activity) {}
        
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
    /**
     * Implemented in native code and called on whatever thread the SDK uses to deliver attribution
     * changes.
     */
    private static native void nativeSetAttribution(
        String trackerToken, String trackerName,
        String network, String campaign, String adgroup,
        String creative, String clickLabel, String adid,
        String costType, double costAmount, String costCurrency,
        String fbInstallReferrer
    );
    /**
     * status_code receives the verification state ordinal and response_code receives the server
     * status code.
     */
    private static native void nativePurchaseVerificationFinished(
        int status_code, int response_code,
        String message, long callbackId
    );
}
