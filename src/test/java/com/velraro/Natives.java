/*
 * Keeps a single static log that every test class clears before each case and compares as a whole
 * with List.of(...). Each shadowed native method appends one space-joined entry to it. await polls
 * that log, or any other condition, while pumping the main looper, so a test can wait for answers
 * produced on background threads.
 */
package com.velraro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the game's native code: each shadow records the native call it receives, arguments in order. */
public class Natives {
  /**
   * Static, so it outlives any one test. Each test class's setUp has to clear it.
   */
  static final List<String> calls = new ArrayList<>();

  /** Runs the main looper until the condition holds, for answers that come from other threads. */
  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. Each round idles the
    // looper first, so callbacks posted to the main thread get to run.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Fails the test if the condition still does not hold after the last round.
    assertTrue(condition.getAsBoolean());
  }

  static void rec(Object... args) {
    StringBuilder sb = new StringBuilder();
    // Appends arguments with StringBuilder.append, so null prints as null and a trailing empty
    // string leaves a trailing space; for example, rec("signedIn", "") gives "signedIn ".
    for (Object a : args) sb.append(sb.length() == 0 ? "" : " ").append(a);
    calls.add(sb.toString());
  }

  @Implements(NativeBridgeCallback.class)
  public static class Bridge {
    /**
     * When set, the native call fails as if the library had not been loaded.
     */
    static boolean noLibrary;

    /**
     * Records the message name and then its data; for example, "connectivityChanged false".
     */
    @Implementation protected static void nativeMessageReceived(String m, String d) {
      if (noLibrary) throw new UnsatisfiedLinkError("no native library");
      rec(m, d);
    }
  }

  @Implements(FirebaseAuthHelper.class)
  public static class Auth {
    @Implementation protected static void nativeSignedIn() { rec("signedIn"); }
    @Implementation protected static void nativeDerefSignInCounter() { rec("deref"); }
    @Implementation protected static void nativeError(int c, String e) { rec("error", c, e); }
  }

  @Implements(ApplovinBridge.class)
  public static class Applovin {
    @Implementation protected static void nativeSetInitialized(boolean c, boolean s) { rec("initialized", c, s); }
    /**
     * There are two overloads: a plain signal and a signal carrying revenue, network and
     * placement. Both record the owner value first, then the signal name, then the ad unit.
     */
    @Implementation protected static void nativeEmitAdUnitSignal(long o, String s, String u) { rec(o, s, u); }
    @Implementation protected static void nativeEmitAdUnitSignal(long o, String s, String u, double r, String n, String p) { rec(o, s, u, r, n, p); }
    @Implementation protected static void nativeEmitAdUnitRewarded(long o, String u, double a, String l, double r) { rec(o, "rewarded", u, a, l, r); }
  }

  @Implements(AdjustBridge.class)
  public static class Adjust {
    @Implementation protected static void nativeSetAttribution(String a, String b, String c, String d, String e, String f,
        String g, String h, String i, double j, String k, String l) { rec("attribution", a, b, c, d, e, f, g, h, i, j, k, l); }
    @Implementation protected static void nativePurchaseVerificationFinished(int s, int r, String m, long id) { rec("verified", s, r, m, id); }
  }

  @Implements(AppsFlyerBridge.class)
  public static class AppsFlyer {
    /**
     * Records "conversion" and then every argument in order, so empty strings show up as trailing
     * spaces.
     */
    @Implementation protected static void conversionDataSuccess(long o, boolean organic, boolean first, String campaign,
        String source, String ad, String adset, String adgroup) { rec("conversion", o, organic, first, campaign, source, ad, adset, adgroup); }
  }

  @Implements(HelpshiftBridge.class)
  public static class Helpshift {
    @Implementation protected static void newConversationStarted(long o, String m) { rec("started", o, m); }
    @Implementation protected static void userRepliedToConversation(long o, String m) { rec("replied", o, m); }
    @Implementation protected static void conversationEnded(long o) { rec("ended", o); }
    @Implementation protected static void userCompletedCustomerSatisfactionSurvey(long o, int r, String f) { rec("csat", o, r, f); }
    @Implementation protected static void didReceiveUnreadMessages(long o, int c) { rec("unread", o, c); }
  }

  @Implements(UMPConsentBridge.class)
  public static class Ump {
    @Implementation protected static void initialized(long o) { rec("initialized", o); }
    @Implementation protected static void consentFormDismissed(long o) { rec("dismissed", o); }
  }
}
