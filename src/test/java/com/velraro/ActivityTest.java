/*
 * Drives MainActivity under Robolectric through sendNativeBridgeMessage and obtainValue. It checks
 * what lands in the shadowed alarm, notification, connectivity and package services, and what
 * native code receives in Natives.calls. Every test starts with a cleared call log and an activity
 * freshly built in setUp. Alarms are fired by hand, and the main looper is idled so that posted
 * work and broadcasts have run before the assertions.
 */
package com.velraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Jobs 2 to 5: bridge messages, local notifications, device values, connectivity, intents. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
  private ActivityController<MainActivity> controller;
  private MainActivity a;

  @Before
  public void setUp() {
    // Natives.calls is a static list shared by every test. Without this clear, calls from an
    // earlier test would break the exact-list comparisons.
    Natives.calls.clear();
    // setup() takes the activity through create, start and resume, so its bridge and receivers are
    // ready before a test sends anything.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    a = controller.get();
  }

  private static String notification(long fireDate, String body) {
    // Builds a bridge payload: the ~~json~~ prefix and then a JSON object whose fireDate is in
    // seconds. For example, fireDate 2000 schedules an alarm at 2000000 ms, which is the value
    // checked after cancelling.
    return "~~json~~{\"fireDate\":" + fireDate + ",\"alertBody\":\"" + body + "\",\"eventName\":\"daily\"}";
  }

  private List<ScheduledAlarm> alarms() {
    // Reads what the shadow AlarmManager holds right now, so the count drops once a cancel has
    // taken effect.
    return shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms();
  }

  @Test
  public void scheduledNotificationsArePostedWhenTheirAlarmsFire() throws Exception {
    // The time is kept in seconds to match fireDate. The alarms are then expected at these values
    // multiplied by 1000.
    long now = System.currentTimeMillis() / 1000;
    // scheduleNotification answers with an empty string.
    assertEquals("", a.sendNativeBridgeMessage("scheduleNotification", notification(now + 60, "Your cake is ready")));
    a.sendNativeBridgeMessage("scheduleNotification", notification(now + 120, "Come back"));
    assertEquals(2, alarms().size());
    for (ScheduledAlarm alarm : alarms()) {
      // The alarm order is not relied on, so each alarm may match either of the two times.
      assertTrue(alarm.getTriggerAtMs() == (now + 60) * 1000 || alarm.getTriggerAtMs() == (now + 120) * 1000);
      // Sending the PendingIntent by hand stands for the alarm going off. The receiver's work only
      // runs when the looper is idled below.
      alarm.operation.send();
    }
    shadowOf(Looper.getMainLooper()).idle();

    List<Notification> posted = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications();
    assertEquals(2, posted.size());
    // Only the first posted notification is checked in detail, and its text may be either body
    // because the posting order is not fixed.
    Notification n = posted.get(0);
    assertEquals("Velraro", n.extras.getString(Notification.EXTRA_TITLE));
    assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("Your cake is ready|Come back"));
    assertEquals("default", n.getChannelId());
    assertEquals(a.getColor(R.color.notification), n.color);
    assertNotNull(n.getLargeIcon());
    // A tap must open MainActivity, the class that AlarmReceiver returns.
    assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void cancelNotificationCancelsByFireDateAndCancelAllTheRest() {
    // A payload without the ~~json~~ prefix schedules nothing.
    a.sendNativeBridgeMessage("scheduleNotification", "{\"fireDate\":100}");
    assertEquals(0, alarms().size());
    // Schedules three alarms, at 1000, 2000 and 3000 seconds, which is 1000000, 2000000 and
    // 3000000 ms.
    for (int i = 1; i <= 3; i++) a.sendNativeBridgeMessage("scheduleNotification", notification(i * 1000L, "n" + i));
    // The cancel matches on fireDate alone, so only the alarm at 2000 is removed.
    a.sendNativeBridgeMessage("cancelNotification", "~~json~~{\"fireDate\":2000}");
    assertEquals(2, alarms().size());
    for (ScheduledAlarm alarm : alarms()) assertNotEquals(2000000L, alarm.getTriggerAtMs());
    // A second activity acts as a later run of the game. Its cancel must still find the alarm at
    // 1000 that the first activity scheduled.
    MainActivity nextRun = Robolectric.buildActivity(MainActivity.class).setup().get();
    nextRun.sendNativeBridgeMessage("scheduleNotification", notification(4000, "n4"));
    assertEquals(3, alarms().size());
    nextRun.sendNativeBridgeMessage("cancelNotification", "~~json~~{\"fireDate\":1000}");
    assertEquals(2, alarms().size());
    // Removes both the remaining alarm from the first run and the one scheduled by the second
    // activity.
    nextRun.sendNativeBridgeMessage("cancelAllNotifications", "");
    assertEquals(0, alarms().size());
    // An unknown method answers an empty string rather than failing.
    assertEquals("", a.sendNativeBridgeMessage("noSuchMethod", "x"));
  }

  @Test
  public void rateAppOpensTheMarketPageOrElseTheStorePage() {
    a.sendNativeBridgeMessage("rateApp", "");
    // While activity checks are off, every started intent succeeds, so the first choice, the
    // market: URI, is the one that starts.
    assertEquals("market://details?id=com.velraro", shadowOf(a).getNextStartedActivity().getDataString());

    String web = "https://play.google.com/store/apps/details?id=com.velraro";
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
    // With checks on, an intent that nothing resolves throws ActivityNotFoundException. The market
    // URI therefore fails, and the code falls back to the web page, which the browser registered
    // above resolves.
    shadowOf(a.getApplication()).checkActivities(true);
    a.sendNativeBridgeMessage("rateApp", "");
    assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
  }

  @Test
  public void storeVersionLookupAnswersTheStoreVersionOrFails() throws Exception {
    StubServer store = StubServer.start("velraro-local-api-key");
    store.setStoreVersion("com.velraro", "2.4.1");
    // The lookup answers from another thread, so the test waits until a native call has been
    // recorded.
    a.sendNativeBridgeMessage("getAppStoreVersionAsync", "");
    Natives.await(() -> !Natives.calls.isEmpty());
    assertEquals(List.of("appStoreVersionAsync 2.4.1"), Natives.calls);

    // With no version on record, the lookup must call the failure message with an empty argument,
    // which is the trailing space in the expected entry.
    store.setStoreVersion("com.velraro", null);
    Natives.calls.clear();
    a.sendNativeBridgeMessage("getAppStoreVersionAsync", "");
    Natives.await(() -> !Natives.calls.isEmpty());
    assertEquals(List.of("appStoreVersionAsyncFailed "), Natives.calls);
  }

  @Test
  public void obtainValueAnswersEveryCode() {
    // Seeds ANDROID_ID so that deviceId has a known value.
    Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    assertEquals(Locale.getDefault().getLanguage(), a.obtainValue("deviceLang"));
    assertEquals(Locale.getDefault().getCountry(), a.obtainValue("deviceRegion"));
    assertEquals(Build.MODEL, a.obtainValue("deviceName"));
    // deviceNameCode and deviceName are both expected to equal Build.MODEL.
    assertEquals(Build.MODEL, a.obtainValue("deviceNameCode"));
    assertEquals("a1b2c3", a.obtainValue("deviceId"));
    assertEquals("1.0", a.obtainValue("versionName"));
    assertEquals("1", a.obtainValue("versionCode"));
    assertEquals(System.getProperty("os.arch"), a.obtainValue("cpuArch"));
    assertEquals("35", a.obtainValue("osSdk"));
    // Without a display cutout all four insets are zero, joined by commas.
    assertEquals("0,0,0,0", a.obtainValue("safeArea"));
    assertEquals("", a.obtainValue("noSuchCode"));
  }

  /**
   * Shadow of the hidden ViewRootImpl that gives views window insets with a display cutout: a safe
   * inset of 80 at the top and 24 at the bottom, with a bounding rect from 400 to 600 across the
   * top edge.
   */
  @Implements(className = "android.view.ViewRootImpl", isInAndroidSdk = false)
  public static class CutoutRoot extends ShadowViewRootImpl {
    @Implementation
    protected WindowInsets getWindowInsets(boolean forceConstruct) {
      DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 24), null, new Rect(400, 0, 600, 80), null, null);
      return new WindowInsets.Builder().setDisplayCutout(cutout).build();
    }
  }

  @Test
  @Config(shadows = CutoutRoot.class)
  public void safeAreaComesFromTheDisplayCutoutOnAttach() {
    // The insets come back in left, top, right, bottom order, so Insets.of(0, 80, 0, 24) yields
    // 0,80,0,24. A new activity is built so that it attaches while the shadow is in effect.
    assertEquals("0,80,0,24", Robolectric.buildActivity(MainActivity.class).setup().get().obtainValue("safeArea"));
  }

  @Test
  public void obtainValueFollowsNetworkRootAndNotificationState() {
    assertEquals("true", a.obtainValue("isNetEnabled"));
    // Clearing the active network makes the device count as offline.
    shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertEquals("false", a.obtainValue("isNetEnabled"));

    assertEquals("false", a.obtainValue("jbTest"));
    String tags = Build.TAGS;
    // A test-keys entry in Build.TAGS is enough to turn jbTest true. The saved tags are put back
    // in finally so that later tests see the usual build.
    ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
    try {
      assertEquals("true", a.obtainValue("jbTest"));
    } finally {
      ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
    }

    NotificationManager nm = a.getSystemService(NotificationManager.class);
    assertEquals("true", a.obtainValue("isNotificationEnabled"));
    // A default channel with importance none counts as notifications being off, even while the
    // app-wide switch is still on.
    nm.createNotificationChannel(new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_NONE));
    assertEquals("false", a.obtainValue("isNotificationEnabled"));
    nm.deleteNotificationChannel("default");
    // The channel is deleted first, so that only the app-wide switch decides the last check.
    shadowOf(nm).setNotificationsEnabled(false);
    assertEquals("false", a.obtainValue("isNotificationEnabled"));
  }

  @Test
  public void connectivityChangesReachNativeCodeAndNewIntentsReplaceTheOld() {
    shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    // Once the looper runs, the broadcast reaches ConnectivityReceiver, which forwards isOnline as
    // a string. Being offline gives false.
    a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("connectivityChanged false"), Natives.calls);

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("velraro://open"));
    // After newIntent, getIntent must return the new intent, so later reads see the latest launch
    // data.
    controller.newIntent(intent);
    assertSame(intent, a.getIntent());
  }
}
