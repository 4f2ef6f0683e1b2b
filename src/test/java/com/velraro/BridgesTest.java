/*
 * Calls each bridge's static entry points the way native code does. It then checks, through
 * Natives.calls, the exact order and arguments of the native callbacks they produce. The tests
 * also act from the library side, by clicking and closing ads or raising attribution and support
 * events, and read back the settings the libraries recorded. The long passed to a bridge at
 * creation comes back as the first field of its callbacks; for example, 7 gives "7 loaded rew".
 */
package com.velraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.helpshift.Helpshift;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Jobs 9 to 13: the ad, attribution, support and consent bridges, called as native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
  private ActivityController<MainActivity> controller;
  private MainActivity a;
  /**
   * This is the same list object as Natives.calls, so clearing it in setUp clears the shared log.
   */
  private List<String> calls = Natives.calls;

  @Before
  public void setUp() {
    calls.clear();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    a = controller.get();
  }

  /**
   * Drops the active network and returns the one that was in place, so a test can go back online
   * by setting it again.
   */
  private NetworkInfo setOffline() {
    ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    return online;
  }

  private static boolean logged(String tag, String message) {
    // True when any log line under the tag equals the whole message.
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
  }

  @Test
  public void applovinInitReportsConsentAndOpensTheDebugger() {
    // Passing true turns on verbose logging.
    ApplovinBridge.init(a, true);
    assertTrue(AppLovinSdk.getInstance(a).getSettings().isVerboseLoggingEnabled());
    // Consent set between the two inits must show in the second report. The two booleans read
    // false false first and true true after.
    AppLovinPrivacySettings.setHasUserConsent(true, a);
    ApplovinBridge.init(a, false);
    assertEquals(List.of("initialized false false", "initialized true true"), calls);
    ApplovinBridge.showMediationDebugger(a);
    // The debugger is started from the application context, so it is read from the application's
    // shadow rather than the activity's.
    assertEquals(AppLovinSdk.ACTION_MEDIATION_DEBUGGER, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
  }

  @Test
  public void rewardedAdSignalsReachNativeCode() {
    MaxRewardedAd ad = ApplovinBridge.createMaxRewardedAd("rew", a, 7);
    // A show before any load produces nothing, which is why the expected list begins with loaded.
    ApplovinBridge.showMaxRewardedAd(ad);
    ApplovinBridge.loadMaxRewardedAd(ad);
    ApplovinBridge.showMaxRewardedAd(ad);
    // Together, click and close add only the rewarded entry (amount 1.0, label reward) and hidden.
    // Unlike the interstitial case, no clicked entry is expected.
    ad.click();
    ad.close();
    // After destroy, a load sends nothing. Destroy, load and show all accept a null ad without
    // throwing.
    ApplovinBridge.destroyMaxRewardedAd(ad);
    ApplovinBridge.loadMaxRewardedAd(ad);
    ApplovinBridge.destroyMaxRewardedAd(null);
    ApplovinBridge.loadMaxRewardedAd(null);
    ApplovinBridge.showMaxRewardedAd(null);
    // The revenuePaid entries carry revenue 0.01, network AppLovin and a placement that prints as
    // null.
    assertEquals(List.of("7 loaded rew", "7 displayed rew", "7 revenuePaid rew 0.01 AppLovin null",
        "7 rewarded rew 1.0 reward 0.01", "7 hidden rew"), calls);
  }

  @Test
  public void interstitialSignalsAndFailuresReachNativeCode() {
    MaxInterstitialAd ad = ApplovinBridge.createMaxInterstitialAd("int", a, 9);
    // A load while offline must report loadingError. Restoring the saved network lets the next
    // load succeed.
    NetworkInfo online = setOffline();
    ApplovinBridge.loadMaxInterstitialAd(ad);
    shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
    ApplovinBridge.loadMaxInterstitialAd(ad);
    ApplovinBridge.showMaxInterstitialAd(ad);
    ad.click();
    ad.close();
    ApplovinBridge.loadMaxInterstitialAd(ad);
    // Once the activity is finishing, show must report showError even though an ad is loaded.
    a.finish();
    ApplovinBridge.showMaxInterstitialAd(ad);
    assertEquals(List.of("9 loadingError int", "9 loaded int", "9 displayed int", "9 revenuePaid int 0.01 AppLovin null",
        "9 clicked int 0.01 AppLovin null", "9 hidden int", "9 loaded int", "9 showError int"), calls);
  }

  @Test
  public void adjustInitPicksEnvironmentLogLevelAndFollowsTheLifecycle() {
    // false selects production with INFO logging. Adjust then follows the activity lifecycle, so
    // pause and resume toggle isResumed.
    AdjustBridge.init(a, "token", false);
    assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.getConfig().environment);
    assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, AdjustPurchase.getConfig().environment);
    assertEquals(LogLevel.INFO, Adjust.getConfig().logLevel);
    assertTrue(Adjust.isResumed());
    controller.pause();
    assertFalse(Adjust.isResumed());
    controller.resume();
    assertTrue(Adjust.isResumed());

    // The third argument alone switches both configs to sandbox but leaves logging at INFO.
    AdjustBridge.init(a, "token", true);
    assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().environment);
    assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, AdjustPurchase.getConfig().environment);
    assertEquals(LogLevel.INFO, Adjust.getConfig().logLevel);

    // A debuggable app forces sandbox and VERBOSE logging even when the argument is false. The
    // flag is cleared right after init, before the checks.
    a.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    AdjustBridge.init(a, "token", false);
    a.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().environment);
    assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, AdjustPurchase.getConfig().environment);
    assertEquals(LogLevel.VERBOSE, Adjust.getConfig().logLevel);
  }

  @Test
  public void adjustAttributionRevenueAndVerificationReachNativeCode() {
    AdjustBridge.init(a, "token", false);
    AdjustAttribution at = new AdjustAttribution();
    at.trackerToken = "tt"; at.trackerName = "tn"; at.network = "nw"; at.campaign = "cp"; at.adgroup = "ag"; at.creative = "cr";
    at.clickLabel = "cl"; at.adid = "id"; at.costType = "cpi"; at.costAmount = 1.5; at.costCurrency = "EUR"; at.fbInstallReferrer = "fb";
    // Every attribution field is forwarded in order. costAmount is passed as a double and prints
    // as 1.5.
    Adjust.attributionChanged(at);
    AdjustBridge.trackAdRevenue(0.02, "USD", "unit", "network", "place");
    AdjustAdRevenue revenue = Adjust.getAdRevenues().get(0);
    // The source is expected to be the AppLovin MAX constant, while the amount, currency, unit,
    // network and placement pass through unchanged.
    assertEquals(List.of(AdjustConfig.AD_REVENUE_APPLOVIN_MAX, 0.02, "USD", "unit", "network", "place"), List.of(revenue.source,
        revenue.revenue, revenue.currency, revenue.adRevenueUnit, revenue.adRevenueNetwork, revenue.adRevenuePlacement));
    // With no verification answer set, the callback reports state 3, code 0 and "Purchase not
    // verified". The last field echoes the id passed in, here 5.
    AdjustBridge.verifyPurchase("gems", "t1", "receipt", 5);
    // A passed answer is expected as state 0, with the server's 200 and OK.
    AdjustPurchase.setVerificationAnswer(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStatePassed, 200, "OK"));
    AdjustBridge.verifyPurchase("gems", "t2", "receipt", 6);
    assertEquals(List.of("attribution tt tn nw cp ag cr cl id cpi 1.5 EUR fb", "verified 3 0 Purchase not verified 5",
        "verified 0 200 OK 6"), calls);
  }

  @Test
  public void appsFlyerReportsConversionDataAndDeepLinks() {
    // The first init, with no deep link, logs that none was found. The second init reports
    // conversion again, this time with the first-launch flag false.
    AppsFlyerBridge.init(a, "dev", true, 3);
    assertTrue(logged("AppsFlyerBridge", "Deep link not found"));
    AppsFlyerBridge.init(a, "dev", true, 3);
    // The five trailing spaces come from rec joining the empty campaign, source, ad, adset and
    // adgroup strings.
    assertEquals(List.of("conversion 3 true true     ", "conversion 3 true false     "), calls);

    // deep_link_value gives the route and deep_link_sub2 gives the referrer id, and both are
    // logged.
    AppsFlyerLib.getInstance().performOnDeepLinking(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://velraro.onelink.me/a?deep_link_value=shop&deep_link_sub2=friend")), a);
    assertTrue(logged("AppsFlyerBridge", "The referrerID is: friend"));
    assertTrue(logged("AppsFlyerBridge", "The DeepLink will route to: shop"));
    // Without deep_link_sub2, the missing referrer is logged instead.
    AppsFlyerLib.getInstance().performOnDeepLinking(new Intent(Intent.ACTION_VIEW, Uri.parse("https://velraro.onelink.me/b")), a);
    assertTrue(logged("AppsFlyerBridge", "deep_link_sub2/Referrer ID not found"));
    setOffline();
    // A lookup made while offline logs the error name NETWORK.
    AppsFlyerLib.getInstance().performOnDeepLinking(new Intent(Intent.ACTION_VIEW, Uri.parse("https://velraro.onelink.me/c")), a);
    assertTrue(logged("AppsFlyerBridge", "There was an error getting Deep Link data: NETWORK"));
  }

  @Test
  public void appsFlyerLogsEventsAndRevenueUntilStopped() {
    AppsFlyerBridge.init(a, "dev", false, 3);
    // Each event is logged as its name followed by its map.
    AppsFlyerBridge.logEvent(a, "level_up", Map.of("level", 3));
    List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
    assertEquals("level_up {level=3}", events.get(events.size() - 1));
    AppsFlyerBridge.logAdRevenue("applovin", "applovinmax", "USD", 0.5, Map.of());
    int revenues = AppsFlyerAdRevenue.getLoggedRevenues().size();
    assertEquals("applovin applovinmax USD 0.5 {}", AppsFlyerAdRevenue.getLoggedRevenues().get(revenues - 1));
    // A network other than applovinmax, or a currency such as dollars, is rejected with
    // IllegalArgumentException. The unchanged count below shows that nothing was logged.
    assertThrows(IllegalArgumentException.class, () -> AppsFlyerBridge.logAdRevenue("applovin", "AppLovin", "USD", 0.5, Map.of()));
    assertThrows(IllegalArgumentException.class, () -> AppsFlyerBridge.logAdRevenue("applovin", "applovinmax", "dollars", 0.5, Map.of()));
    assertEquals(revenues, AppsFlyerAdRevenue.getLoggedRevenues().size());
    // After stop, the library reports itself stopped and later events are dropped.
    AppsFlyerBridge.stop(a);
    AppsFlyerBridge.logEvent(a, "after_stop", Map.of());
    assertTrue(AppsFlyerLib.getInstance().isStopped());
    assertEquals(events.size(), AppsFlyerLib.getInstance().getLoggedEvents().size());
  }

  @Test
  public void helpshiftEventsReachNativeCodeUntilDone() {
    // 4 comes back as the first field of every support callback.
    HelpshiftBridge.init(a, 4, "key", "velraro.helpshift.com");
    Helpshift.onEventOccurred("conversationStart", Map.of("message", "Hi"));
    Helpshift.onEventOccurred("messageAdd", Map.of("body", "More"));
    Helpshift.onEventOccurred("conversationEnd", Map.of());
    Helpshift.onEventOccurred("csatSubmit", Map.of("rating", 5, "additionalFeedback", "great"));
    Helpshift.onEventOccurred("receivedUnreadMessageCount", Map.of("count", 2));
    // An unknown event name produces no callback, and neither does any event after done.
    Helpshift.onEventOccurred("somethingElse", Map.of());
    HelpshiftBridge.showConversation(a);
    // showConversation and showFAQs each start an activity carrying the library's action.
    assertEquals(Helpshift.ACTION_CONVERSATION, shadowOf(a).getNextStartedActivity().getAction());
    HelpshiftBridge.showFAQs(a);
    assertEquals(Helpshift.ACTION_FAQS, shadowOf(a).getNextStartedActivity().getAction());
    HelpshiftBridge.done();
    Helpshift.onEventOccurred("conversationEnd", Map.of());
    assertEquals(List.of("started 4 Hi", "replied 4 More", "ended 4", "csat 4 5 great", "unread 4 2"), calls);
  }

  @Test
  public void umpReportsInitAndConsentAndShowsPrivacyOptions() {
    ConsentInformation consent = UserMessagingPlatform.getConsentInformation(a);
    // With consent not required, init still reports initialized and dismissed once the looper
    // runs. Opening the privacy options form fails and logs Form error.
    consent.setRequiresConsent(false);
    UMPConsentBridge.init(a, 8);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(UMPConsentBridge.isConsentNotRequired(a));
    assertFalse(UMPConsentBridge.isPrivacyOptionsRequired(a));
    UMPConsentBridge.showPrivacyOptionsForm(a);
    assertTrue(logged("UMPConsentBridge", "Form error"));

    // When consent is required, the status stays REQUIRED until the looper runs the posted form
    // flow, which leaves it OBTAINED.
    consent.setRequiresConsent(true);
    UMPConsentBridge.init(a, 8);
    assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
    assertFalse(UMPConsentBridge.isConsentNotRequired(a));
    assertTrue(UMPConsentBridge.isPrivacyOptionsRequired(a));
    // Clearing the logs makes the check below see only this call's output.
    ShadowLog.clear();
    UMPConsentBridge.showPrivacyOptionsForm(a);
    assertFalse(logged("UMPConsentBridge", "Form error"));

    // An init while offline adds no callbacks, so the list holds just the two initialized and
    // dismissed pairs from the earlier inits.
    setOffline();
    UMPConsentBridge.init(a, 8);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("initialized 8", "dismissed 8", "initialized 8", "dismissed 8"), calls);
  }
}
