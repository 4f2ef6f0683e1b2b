/*
 * Runs three paths under Robolectric. A value shared through SharedStorage is broadcast to sibling
 * packages and is saved here only when a broadcast reaches this app's own receiver. The APK
 * expansion file is either accepted at its expected size, or deleted and fetched by
 * DownloaderService while ApkExpansionActivity shows state and progress. NativeBridgeCallback
 * passes messages to Natives and logs them, and every test checks its result through the static
 * Natives.calls list.
 */
package com.velraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 14 to 16: shared storage, the APK expansion download, NativeBridgeCallback. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Natives.calls is static and outlives each test, so without this the exact-list checks below
    // would also see calls made by earlier tests.
    Natives.calls.clear();
  }

  @Test
  public void sharedDataGoesToTheSiblingAppsAndIsSavedWhenReceived() throws Exception {
    SharedStorage.sendData(app, "coins", "12");
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // One broadcast goes to each of the first two entries of PACKAGE_NAMES, checked in that order.
    assertEquals(2, sent.size());
    for (int i = 0; i < 2; i++) {
      Intent intent = sent.get(i);
      assertEquals(new ComponentName(SharedStorage.PACKAGE_NAMES[i], "com.velraro.SharedStorageBroadcastReceiver"), intent.getComponent());
      assertEquals(SharedStorage.PACKAGE_NAMES[i], intent.getPackage());
      // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach sibling apps that were never
      // launched or were force-stopped; without it Android skips them.
      assertNotEquals(0, intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    }
    // The receiver must be exported, or broadcasts sent by the sibling apps could not reach it.
    assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, SharedStorageBroadcastReceiver.class), 0).exported);
    // Sending alone stores nothing locally, so the default is still returned here.
    assertEquals("none", SharedStorage.getData(app, "coins", "none"));
    // The first sent intent is re-addressed to this app's own receiver, with the package cleared
    // so that the explicit component alone routes it, as a sibling's broadcast would arrive.
    app.sendBroadcast(new Intent(sent.get(0)).setComponent(new ComponentName(app, SharedStorageBroadcastReceiver.class)).setPackage(null));
    // Broadcasts are delivered through the main looper, so it must be idled before the receiver
    // has run.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("12", SharedStorage.getData(app, "coins", "none"));
  }

  @Test
  public void aDeliveredExpansionFileIsReportedReady() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    String path = ApkExpansionActivityBase.getExpansionFileName(a);
    assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.velraro/main.1.com.velraro.obb", path);
    new File(path).getParentFile().mkdirs();
    try (RandomAccessFile obb = new RandomAccessFile(path, "rw")) {
      // At exactly OBB_FILE_SIZE the file counts as delivered.
      obb.setLength(ApkExpansionActivity.OBB_FILE_SIZE);
    }
    a.startDownloadingApkExpansionIfRequired();
    // A delivered file is reported to native code once, with its full path, and no download
    // service is started.
    assertEquals(List.of("apkExpansionReady " + path), Natives.calls);
    assertNull(shadowOf(a).getNextStartedService());
  }

  @Test
  public void aMissingExpansionFileIsDownloadedOnTheDownloadScreen() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    File obb = new File(ApkExpansionActivityBase.getExpansionFileName(a));
    obb.getParentFile().mkdirs();
    try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
      // The call below must treat this 1-byte file as incomplete: it deletes the file, starts
      // DownloaderService, opens the download screen and reports nothing to native code.
      file.setLength(1);
    }
    a.startDownloadingApkExpansionIfRequired();
    assertFalse(obb.exists());
    Intent service = shadowOf(a).getNextStartedService();
    assertEquals(DownloaderService.class.getName(), service.getComponent().getClassName());
    Intent screen = shadowOf(a).getNextStartedActivity();
    assertEquals(ApkExpansionActivity.class.getName(), screen.getComponent().getClassName());
    assertTrue(Natives.calls.isEmpty());

    // The download screen is built from the intent the activity started. The service then runs
    // once, and its first run ends in the unlicensed failure, which the screen shows as text
    // beside a visible refresh button.
    ApkExpansionActivity s = Robolectric.buildActivity(ApkExpansionActivity.class, screen).setup().get();
    Robolectric.buildService(DownloaderService.class, service).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(s.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed), s.mStatusTextView.getText().toString());
    assertEquals(View.VISIBLE, s.mRefreshButton.getVisibility());
    // Refresh restarts the download: the text resets to 0%, the button hides and another service
    // start is queued.
    s.mRefreshButton.performClick();
    assertEquals("0%", s.mStatusTextView.getText().toString());
    assertEquals(View.GONE, s.mRefreshButton.getVisibility());
    assertNotNull(shadowOf(s).getNextStartedService());

    DownloaderService.sendProgress(s, new DownloadProgressInfo(200, 50));
    // Progress of 50 out of 200 shows as 25%. The later 0-of-0 report must leave that text
    // unchanged, so a report without a total is not shown.
    DownloaderService.sendProgress(s, new DownloadProgressInfo(0, 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("25%", s.mStatusTextView.getText().toString());
    // Back is consumed while the download runs, so the screen stays open.
    assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(s.isFinishing());
    // Only the completed state finishes the screen and reports the file path to native code.
    DownloaderService.sendState(s, IDownloaderClient.STATE_COMPLETED);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(s.isFinishing());
    assertEquals(List.of("apkExpansionReady " + obb.getPath()), Natives.calls);
  }

  @Test
  public void bridgeMessagesAreLoggedAndAMissingNativeLibraryIsCaught() {
    NativeBridgeCallback.messageReceived("Tag", "hello", "world");
    // The two message parts reach Natives joined by one space.
    assertEquals(List.of("hello world"), Natives.calls);
    // The tag is the first argument, and the logged text prefixes the joined message with the
    // method name.
    assertEquals("NativeBridgeCallback.messageReceived: hello world", ShadowLog.getLogsForTag("Tag").get(0).msg);
    // With noLibrary set, the native call fails and messageReceived must catch that: the call
    // returns normally and still logs, giving the second log line. The finally block resets the
    // static flag so later tests see the library present.
    Natives.Bridge.noLibrary = true;
    try {
      NativeBridgeCallback.messageReceived("Tag", "lost", "");
    } finally {
      Natives.Bridge.noLibrary = false;
    }
    assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
  }
}
