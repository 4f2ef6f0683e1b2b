/*
 * Hosts a Qt activity and answers string-keyed requests from native code. sendNativeBridgeMessage
 * dispatches actions: scheduling or cancelling notification alarms, opening the store page and
 * fetching the store version. obtainValue returns device and app facts as strings. Alarms are
 * tracked twice: in an in-memory map from fire date to PendingIntent, and in a set of fire dates
 * saved in the activity's preferences, so cancelling still works after the process restarts.
 * Results that cannot be returned at once, such as the store version, arrive later through
 * NativeBridgeCallback, and the safe area captured on window attach is read back by obtainValue.
 */
package com.velraro;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.qtproject.qt5.android.bindings.QtActivity;

public abstract class MainActivityBase extends QtActivity
{
  /**
   * Preferences key for the set of scheduled fire dates, each stored as a decimal string of epoch
   * milliseconds; cancelAllAlarms reads it to find every alarm to cancel.
   */
  private static final String ALARM_FIRE_DATES= "alarmFireDates";
  /**
   * Maps fire date in milliseconds to the PendingIntent handed to AlarmManager; it lives only in
   * memory, so after a restart cancelAlarm has to rebuild the intent instead.
   */
  private HashMap<Long, PendingIntent> m_alarmPendingIntents= new HashMap<Long, PendingIntent>();
  /**
   * Assigned in onAttachedToWindow and read by obtainValue; volatile so a reader on another thread
   * sees the latest Rect reference.
   */
  private volatile Rect m_safeArea= new Rect();

  /**
   * Log tag used by every Log call here and passed on to NativeBridgeCallback.
   */
  protected abstract String getTag();
  /**
   * Explicit target of alarm intents; scheduleAlarm and cancelAlarm build intents for this same
   * class, which the FLAG_NO_CREATE lookup needs in order to find the scheduled PendingIntent.
   */
  protected abstract Class<?> getAlarmReceiverClass();
//----------------------------------------------------------------------------------------------------------------------

  private Rect getSafeArea() {
    // Stays all zero unless a display cutout reports insets, so callers get 0,0,0,0 on older
    // systems, when insets are missing, or when there is no cutout.
    Rect result= new Rect();

    // DisplayCutout exists only from API 28 (P).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return result;
    }

    // Root window insets are null until the decor view is attached, which is why this is called
    // from onAttachedToWindow.
    WindowInsets insets= getWindow().getDecorView().getRootWindowInsets();
    if (insets == null) {
      Log.d(getTag(), "WindowInsets are null");
      return result;
    }

    DisplayCutout displayCutout= insets.getDisplayCutout();
    if (displayCutout != null) {
      // Safe insets are pixel distances from each edge that keep content clear of the cutout; a
      // notch at the top might give left 0, top 80, right 0, bottom 0.
      result.set(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                 displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
      Log.d(getTag(), "Use DisplayCutout");
    }
    return result;
  }
//----------------------------------------------------------------------------------------------------------------------

  protected void startDownloadingApkExpansionIfRequired()
  {
  }
//----------------------------------------------------------------------------------------------------------------------

  private void restoreWindowAttributesAfterQtOnCreate() {
    // Set the fullscreen window attributes again after QtActivity.onCreate()
    View decorView= getWindow().getDecorView();
    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Lay out the content under the display cutout
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      // SHORT_EDGES lets the window extend into the cutout on the short edges, which is why the
      // insets from getSafeArea are needed to keep content clear of it.
      getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  public void setTheme(int resourceId) {
    // Intentionally empty: themes are ignored
  }
//----------------------------------------------------------------------------------------------------------------------

  @SuppressLint({"NewApi", "MissingSuperCall"})
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Captured here rather than in onCreate because insets exist only once the window is attached;
    // this is the only place the value is updated.
    m_safeArea= getSafeArea();
    Log.d(getTag(), "Safe area from getRootWindowInsets: " + m_safeArea);
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features have to be requested before the content is set, so this comes before
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    restoreWindowAttributesAfterQtOnCreate();

    registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    // Keeps the Facebook SDK from being initialized again when the activity is recreated in the
    // same process.
    if (!FacebookSdk.isInitialized())
      FacebookSdk.sdkInitialize(this);
    FirebaseAuthHelper.init(this);
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onStart()
  {
    super.onStart();
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Results of sign-in flows started through FirebaseAuthHelper come back here, so every result
    // is forwarded after the base handling.
    FirebaseAuthHelper.onActivityResult(requestCode, resultCode, data);
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Replaces the stored intent so later getIntent() calls see the newest launch intent rather
    // than the one that created the activity.
    setIntent(intent);
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onResume()
  {
    super.onResume();
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  protected void onStop()
  {
    super.onStop();
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  public void onPause()
  {
    super.onPause();
  }
//----------------------------------------------------------------------------------------------------------------------

  @Override
  public void onDestroy() {
    // Logged to Crashlytics first, since System.exit(0) below ends the process.
    FirebaseCrashlytics.getInstance().log("onDestroy()");
    System.runFinalizersOnExit(false);
    System.exit(0);

    super.onDestroy();

    runOnUiThread(new Runnable(){
      public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
      }});
  }
//----------------------------------------------------------------------------------------------------------------------

  public String sendNativeBridgeMessage(String method, String data) {
    Log.d(getTag(), "MainActivity.sendNativeBridgeMessage: " + method + " " + data);

    if ("scheduleNotification".equals(method)) {
      // Notification data must be a JSON object behind the marker handled in jsonObjectFromParam;
      // anything else yields null and the call does nothing.
      JSONObject jsonObject= jsonObjectFromParam(data);
      if (jsonObject != null) {
        // fireDate arrives in seconds and becomes epoch milliseconds, e.g. "1700000000" gives
        // 1700000000000; a missing fireDate makes optString return an empty string, which
        // parseLong rejects with NumberFormatException.
        long fireDateMillis = Long.parseLong(jsonObject.optString("fireDate")) * 1000;
        String alertBody = jsonObject.optString("alertBody");
        String eventName = jsonObject.optString("eventName");
        scheduleAlarm(fireDateMillis, alertBody, eventName);
      }
      // Every branch answers with an empty string; results of asynchronous work arrive later
      // through NativeBridgeCallback.
      return "";
    }

    if ("cancelNotification".equals(method)) {
      JSONObject jsonObject= jsonObjectFromParam(data);
      if (jsonObject != null) {
        // Converted exactly as in scheduleNotification so the millisecond key matches the stored
        // fire date.
        long fireDateMillis = Long.parseLong(jsonObject.optString("fireDate")) * 1000;
        cancelAlarm(fireDateMillis);
      }
      return "";
    }

    if ("cancelAllNotifications".equals(method)) {
      cancelAllAlarms();
      return "";
    }

    if ("rateApp".equals(method)) {
      openStorePage();
      return "";
    }

    if ("getAppStoreVersionAsync".equals(method)) {
      // Returns at once; the version is delivered later as appStoreVersionAsync, or
      // appStoreVersionAsyncFailed with empty data.
      getAppStoreVersionAsync();
      return "";
    }

    // Unknown methods are logged as errors and answered with an empty string.
    Log.e(getTag(), "TODO MainActivity.sendNativeBridgeMessage: " + method + " " + data);
    return "";
}
//----------------------------------------------------------------------------------------------------------------------

  public String obtainValue(String code) {
    Log.d(getTag(), "MainActivity.obtainValue: " + code);

    // Every code is answered as a string; boolean answers come back as "true" or "false".
    if ("deviceLang".equals(code)) {
      String deviceLang= Locale.getDefault().getLanguage();
      Log.d(getTag(), "deviceLang: " + deviceLang);
      return deviceLang;
    }

    if ("deviceRegion".equals(code)) {
      return Locale.getDefault().getCountry();
    }

    // Both codes return the same model string.
    if ("deviceName".equals(code) || "deviceNameCode".equals(code)) {
      return Build.MODEL;
    }

    if ("deviceId".equals(code)) {
      return getAndroidId();
    }

    // If the package lookup fails, control falls through the later checks and ends at the
    // empty-string return.
    if ("versionName".equals(code)) {
      try {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    if ("versionCode".equals(code)) {
      try {
        return Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    if ("cpuArch".equals(code)) {
      return System.getProperty("os.arch");
    }

    if ("osSdk".equals(code)) {
      return Integer.toString(Build.VERSION.SDK_INT);
    }

    if ("isNetEnabled".equals(code)) {
      Log.d(getTag(), "isNetEnabled: " + (isOnline(this) ? "true" : "false"));
      return isOnline(this) ? "true" : "false";
    }

    if ("jbTest".equals(code)) {
      return RootUtil.isDeviceRooted() ? "true" : "false";
    }

    if ("isNotificationEnabled".equals(code)) {
      return isNotificationChannelEnabled() ? "true" : "false";
    }

    if ("safeArea".equals(code)) {
      // Formatted as left,top,right,bottom, e.g. "0,80,0,0" for a top notch, or "0,0,0,0" when
      // getSafeArea found no cutout.
      return m_safeArea.left + "," + m_safeArea.top + "," + m_safeArea.right + "," + m_safeArea.bottom;
    }

    Log.e(getTag(), "TODO MainActivity.obtainValue: " + code);
    return "";
  }
//----------------------------------------------------------------------------------------------------------------------

  static boolean isOnline(Context context) {
    // Static so it works with any Context; true while the active network is connected or
    // connecting, false when there is no active network.
    ConnectivityManager cm= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni= cm.getActiveNetworkInfo();
    return (ni != null && ni.isConnectedOrConnecting());
  }
//----------------------------------------------------------------------------------------------------------------------

  private void getAppStoreVersionAsync() {
    // Read on the calling thread and captured, so the background task does not touch the activity
    // for it.
    final String packageName= getPackageName();

    AsyncTask<Void, String, String> asyncTask= new AsyncTask<Void, String, String>() {
      @Override
      protected String doInBackground(Void... voids) {
        // Stays null on an IOException or when the selector matches nothing, and onPostExecute
        // reports both as failure.
        String newVersion= null;
        try {
          // Downloads the English store listing, waiting up to 15 seconds, with a fixed browser
          // user agent and referrer.
          Document document= Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                  .timeout(15000)
                  .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                  .referrer("http://www.google.com")
                  .get();
          // Takes the first element at a fixed position in the page markup and reads only its own
          // text, so a change in the page layout leaves the result null.
          Element versionElement= document.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();
          if (versionElement != null) {
            newVersion = versionElement.ownText();
          }
        } catch (IOException ignored) {
        }
        return newVersion;
      }

      @Override
      protected void onPostExecute(String appStoreVersion) {
        // Runs on the UI thread after doInBackground; a null or empty result is sent as a failure
        // with empty data.
        super.onPostExecute(appStoreVersion);
        if (appStoreVersion != null && !appStoreVersion.isEmpty()) {
          NativeBridgeCallback.messageReceived(getTag(), "appStoreVersionAsync", appStoreVersion);
        }
        else {
          NativeBridgeCallback.messageReceived(getTag(), "appStoreVersionAsyncFailed", "");
        }
      }
    };

    // Starts the task on AsyncTask's default serial executor.
    asyncTask.execute();
  }
//----------------------------------------------------------------------------------------------------------------------

  protected void openStorePage() {
    final String packageName= getPackageName();
    try {
      // Tries the store app through its market URI first; if no app handles it,
      // ActivityNotFoundException leads to the web listing instead.
      safedkStartActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anfe) {
      safedkStartActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }
//----------------------------------------------------------------------------------------------------------------------

  private String getAndroidId() {
    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
  }
//----------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------

  private JSONObject jsonObjectFromParam(String str) {
    // The marker is eight characters long, which substring(8) strips; input without it, or with
    // invalid JSON, yields null.
    if (str.startsWith("~~json~~")) {
      try {
        return new JSONObject(str.substring(8));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
//----------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------

  private void scheduleAlarm(long fireDate, String alertBody, String eventName) {
    // Extras carry the text and event name to the receiver but do not count when Android matches
    // PendingIntents, so only the request code and target class identify the alarm.
    Intent intent= new Intent(this, getAlarmReceiverClass());
    intent.putExtra("alertBody", alertBody);
    intent.putExtra("eventName", eventName);

    AlarmManager alarmManager= (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // The request code comes from the fire date, and the fire date is saved, so a later run neither
    // replaces this alarm nor loses the means to cancel it.
    PendingIntent alarmIntent= PendingIntent.getBroadcast(this, alarmRequestCode(fireDate), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Kept in memory for a direct cancel; the saved fire date below covers process restarts.
    m_alarmPendingIntents.put(fireDate, alarmIntent);
    saveAlarmFireDate(fireDate, true);
    Log.d(getTag(), "scheduleAlarm: " + alarmIntent + " " + fireDate + "/" + System.currentTimeMillis());

    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and AndAllowWhileIdle lets
    // the alarm fire in idle mode; scheduling the same fire date again reuses the PendingIntent
    // and replaces the earlier alarm.
    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, alarmIntent);
  }
//----------------------------------------------------------------------------------------------------------------------

  private void cancelAlarm(long fireDate) {
    // Prefers the PendingIntent created in this process; remove also drops it from the map.
    PendingIntent alarmIntent= m_alarmPendingIntents.remove(fireDate);
    if (alarmIntent == null) {
      // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so none is created just
      // to cancel it; matching needs the same request code and target class as in scheduleAlarm.
      alarmIntent= PendingIntent.getBroadcast(this, alarmRequestCode(fireDate), new Intent(this, getAlarmReceiverClass()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }
    // The fire date leaves the saved set even when no PendingIntent is found, so cancelling an
    // unknown date still clears it.
    saveAlarmFireDate(fireDate, false);
    if (alarmIntent != null) {
      Log.d(getTag(), "cancelAlarm: " + alarmIntent);
      AlarmManager alarmManager= (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(alarmIntent);
    }
  }
//----------------------------------------------------------------------------------------------------------------------

  private void cancelAllAlarms() {
    // Copied to an array first because each cancelAlarm call rewrites the stored set.
    Object[] fireDates= getPreferences(MODE_PRIVATE).getStringSet(ALARM_FIRE_DATES, new HashSet<String>()).toArray();
    for (Object fd: fireDates) {
      cancelAlarm(Long.parseLong((String)fd));
    }
  }
//----------------------------------------------------------------------------------------------------------------------

  private static int alarmRequestCode(long fireDate) {
    // Seconds since the epoch serve as the request code, e.g. 1700000000000 ms gives 1700000000;
    // fire dates in the same second, such as 1700000000000 and 1700000000500, give the same code
    // and so share one PendingIntent.
    return (int) (fireDate / 1000);
  }
//----------------------------------------------------------------------------------------------------------------------

  private void saveAlarmFireDate(long fireDate, boolean pending) {
    // The set returned by getStringSet must not be modified, so it is copied before adding or
    // removing.
    Set<String> fireDates= new HashSet<String>(getPreferences(MODE_PRIVATE).getStringSet(ALARM_FIRE_DATES, new HashSet<String>()));
    if (pending) fireDates.add(Long.toString(fireDate)); else fireDates.remove(Long.toString(fireDate));
    // apply writes to disk in the background, while later reads in this process see the change at
    // once.
    getPreferences(MODE_PRIVATE).edit().putStringSet(ALARM_FIRE_DATES, fireDates).apply();
  }
//----------------------------------------------------------------------------------------------------------------------

  private boolean isNotificationChannelEnabled() {
    // With notifications off for the whole app the answer is false, whatever the channel says.
    boolean result= NotificationManagerCompat.from(this).areNotificationsEnabled();
    if (result) {
      // A missing channel leaves the result true; an existing channel counts as off only at
      // IMPORTANCE_NONE, the level a blocked channel has.
      NotificationChannel notificationChannel= AlarmReceiverBase.getNotificationChannel(this);
      if (notificationChannel != null) {
        result = (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
      }
    }
    return result;
  }

    static public void safedkStartActivity(MainActivityBase mainActivityBase, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/velraro/MainActivityBase;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; otherwise startActivity runs directly, so
        // ActivityNotFoundException reaches the caller, which openStorePage relies on.
        if (intent == null) {return;}
        mainActivityBase.startActivity(intent);
    }
//----------------------------------------------------------------------------------------------------------------------
}
