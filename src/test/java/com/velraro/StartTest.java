/*
 * Boots the app under Robolectric and follows its start path. It checks that the application
 * object is MainApplication and that the launcher intent resolves to MainActivity. Once that
 * activity is through setup, its window must be fullscreen and laid out into the display cutout, a
 * ConnectivityReceiver must be registered and the Facebook SDK must be initialised.
 */
package com.velraro;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1, and the README's start command: Android creates the application and the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void applicationAndLauncherActivityStart() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof MainApplication);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // getLaunchIntentForPackage gives null when no activity is declared as launcher, so a missing
    // launcher fails here as a NullPointerException rather than as an assertion.
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
    // The flags are masked first so that other window flags set during start cannot fail the
    // check; both of these bits must be on.
    assertEquals(FLAG_FULLSCREEN | FLAG_LAYOUT_NO_LIMITS, attrs.flags & (FLAG_FULLSCREEN | FLAG_LAYOUT_NO_LIMITS));
    assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attrs.layoutInDisplayCutoutMode);
    assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ConnectivityReceiver));
    assertTrue(FacebookSdk.isInitialized());
  }
}
