/*
 * Gives native code access to AppLovin MAX through JNI for SDK start-up, rewarded ads and
 * interstitial ads. init sets MAX as the mediation provider and the logging level, then starts the
 * SDK; when it is ready, the user's consent state goes to nativeSetInitialized. Each create method
 * wraps an ad unit and attaches listeners that turn SDK events into named signals for
 * nativeEmitAdUnitSignal. Every signal carries the cppOwner handle passed at creation, so the
 * handle must stay meaningful for as long as the ad object can still raise callbacks. The load,
 * show and destroy helpers all accept null and do nothing with it.
 */
package com.velraro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class ApplovinBridge {
    private static final String LOG_TAG = "Velraro ApplovinBridge";

    public static void init(final Context context, boolean verboseLogging)
    {
        // Provider and logging are set before initializeSdk so that they apply from the first
        // initialization step.
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(verboseLogging);

        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.d(LOG_TAG, "AppLovin SDK is initialized");
                // Sends two flags to native code: whether consent was granted, and whether any
                // consent choice has been recorded at all. Consent that was never set therefore
                // arrives as false plus false.
                nativeSetInitialized(
                    AppLovinPrivacySettings.hasUserConsent(context),
                    AppLovinPrivacySettings.isUserConsentSet(context)
                );
            }
        });
    }

    public static void showMediationDebugger(Context context)
    {
        AppLovinSdk.getInstance(context).showMediationDebugger();
    }

    // Rewarded Ad functions
    public static MaxRewardedAd createMaxRewardedAd(String adUnitId, Activity activity, final long cppOwner)
    {
        // Uses getInstance rather than a constructor, so the SDK decides whether an existing
        // object for this unit id is reused.
        MaxRewardedAd rewAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd loaded, " + ad.getAdUnitId() + ", " + ad.getNetworkName());
                // Rewarded events become the signal names "loaded", "loadingError", "showError",
                // "displayed", "hidden" and "revenuePaid". Rewards go through
                // nativeEmitAdUnitRewarded instead.
                nativeEmitAdUnitSignal(cppOwner, "loaded", ad.getAdUnitId());
            }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd loading failed, " + adUnitId + " / " + error);
                // Load failures carry only the unit id; the MaxError details are written to the
                // log but never reach native code.
                nativeEmitAdUnitSignal(cppOwner, "loadingError", adUnitId);
            }
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd displaying failed, " + ad.getAdUnitId() + " / " + error);
                nativeEmitAdUnitSignal(cppOwner, "showError", ad.getAdUnitId());
            }
            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd displayed, " + ad.getAdUnitId());
                nativeEmitAdUnitSignal(cppOwner, "displayed", ad.getAdUnitId());
            }
            @Override
            public void onAdClicked(final MaxAd ad) {}
            @Override
            public void onAdHidden(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd hidden, " + ad.getAdUnitId());
                nativeEmitAdUnitSignal(cppOwner, "hidden", ad.getAdUnitId());
            }
            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd user rewarded, " + ad.getAdUnitId() + ", " + reward.getAmount() + ", " + reward.getLabel() + ", " + ad.getRevenue());
                // Passes the reward amount, the reward label and the ad's revenue in one call.
                nativeEmitAdUnitRewarded(cppOwner, ad.getAdUnitId(), reward.getAmount(), reward.getLabel(), ad.getRevenue());
            }
            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {}
            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {}
        });

        rewAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxRewardedAd onAdRevenuePaid, " + ad.getAdUnitId() + ", " + ad.getRevenue());
                // Uses the longer native overload, adding revenue, network name and placement to
                // the signal.
                nativeEmitAdUnitSignal(cppOwner, "revenuePaid", ad.getAdUnitId(),
                        ad.getRevenue(),
                        ad.getNetworkName(),
                        ad.getPlacement()
                    );
            }
        });

        return rewAd;
    }
    public static void destroyMaxRewardedAd(MaxRewardedAd ad)
    {
        if(ad != null) ad.destroy();
    }
    public static void loadMaxRewardedAd(MaxRewardedAd ad)
    {
        Log.d(LOG_TAG, "AppLovin loadMaxRewardedAd " + (ad != null ? ad.getAdUnitId() : "null"));
        if(ad != null) ad.loadAd();
    }
    public static void showMaxRewardedAd(MaxRewardedAd ad)
    {
        Log.d(LOG_TAG, "AppLovin showMaxRewardedAd " + (ad != null ? ad.getAdUnitId() : "null"));
        // Showing is skipped unless the ad reports isReady. In that case only a log line is
        // written and no signal is sent to native code, so native code hears nothing back.
        if(ad != null && ad.isReady()) ad.showAd();
        else Log.d(LOG_TAG, "AppLovin MaxRewardedAd is not ready, " + (ad != null ? ad.getAdUnitId() : "null"));
    }

    public static MaxInterstitialAd createMaxInterstitialAd(String adUnitId, Activity activity, final long cppOwner)
    {
        // Interstitials are built with a new object for each call, whereas rewarded ads are
        // obtained from the shared lookup.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd loaded, " + ad.getAdUnitId() + ", " + ad.getNetworkName());
                nativeEmitAdUnitSignal(cppOwner, "loaded", ad.getAdUnitId());
            }
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd loading failed, " + adUnitId + " / " + error);
                nativeEmitAdUnitSignal(cppOwner, "loadingError", adUnitId);
            }
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd displaying failed, " + ad.getAdUnitId() + " / " + error);
                nativeEmitAdUnitSignal(cppOwner, "showError", ad.getAdUnitId());
            }
            @Override
            public void onAdDisplayed(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd displayed, " + ad.getAdUnitId());
                nativeEmitAdUnitSignal(cppOwner, "displayed", ad.getAdUnitId());
            }
            @Override
            public void onAdClicked(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd clicked, " + ad.getAdUnitId());
                // Interstitial clicks are sent with revenue, network and placement, like
                // revenuePaid, rather than just the unit id.
                nativeEmitAdUnitSignal(cppOwner, "clicked", ad.getAdUnitId(),
                        ad.getRevenue(),
                        ad.getNetworkName(),
                        ad.getPlacement()
                    );
            }
            @Override
            public void onAdHidden(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd hidden, " + ad.getAdUnitId());
                nativeEmitAdUnitSignal(cppOwner, "hidden", ad.getAdUnitId());
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                Log.d(LOG_TAG, "AppLovin MaxInterstitialAd onAdRevenuePaid, " + ad.getAdUnitId() + ", " + ad.getRevenue());
                nativeEmitAdUnitSignal(cppOwner, "revenuePaid", ad.getAdUnitId(),
                        ad.getRevenue(),
                        ad.getNetworkName(),
                        ad.getPlacement()
                    );
            }
        });

        return interstitialAd;
    }
    /**
     * Destroying a null ad is a no-op. After destroy, the listeners that hold cppOwner should no
     * longer fire.
     */
    public static void destroyMaxInterstitialAd(MaxInterstitialAd ad)
    {
        if(ad != null) ad.destroy();
    }
    public static void loadMaxInterstitialAd(MaxInterstitialAd ad)
    {
        Log.d(LOG_TAG, "AppLovin loadMaxInterstitialAd " + (ad != null ? ad.getAdUnitId() : "null"));
        if(ad != null) ad.loadAd();
    }
    public static void showMaxInterstitialAd(MaxInterstitialAd ad)
    {
        Log.d(LOG_TAG, "AppLovin showMaxInterstitialAd " + (ad != null ? ad.getAdUnitId() : "null"));
        // As with rewarded ads, an ad that is not ready is only logged and produces no native
        // signal.
        if(ad != null && ad.isReady()) ad.showAd();
        else Log.d(LOG_TAG, "AppLovin MaxInterstitialAd is not ready, " + (ad != null ? ad.getAdUnitId() : "null"));
    }

    // JNI
    public static native void nativeSetInitialized(boolean hasUserConsent, boolean isUserConsentSet);
    /**
     * The short form carries only the signal name and unit id; the overload below adds revenue,
     * network name and placement for "revenuePaid" and "clicked".
     */
    public static native void nativeEmitAdUnitSignal(long cppOwner, String signal, String adUnitId);
    public static native void nativeEmitAdUnitSignal(long cppOwner, String signal, String adUnitId,
            double revenue,
            String adNetwork,
            String placement
        );
    /**
     * Used only for the rewarded-ad reward event.
     */
    public static native void nativeEmitAdUnitRewarded(long cppOwner, String adUnitId, double amount, String label, double revenue);
}
