/*
 * Exercises FirebaseRestAuth against a StubServer. It covers anonymous sign-in, state saved in and
 * reloaded from shared preferences, token refresh on expiry or when forced, refused requests, and
 * the API key read from manifest metadata. It then checks RestAuthRegistrar's component and how
 * FirebaseAuthHelper answers Facebook login and FirebaseUI results. The singleton is reset through
 * reflection, so each case, or each simulated restart, builds a new instance from the saved state.
 */
package com.velraro;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.IdTokenListener;
import com.google.firebase.auth.internal.InternalAuthProvider;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Jobs 6 to 8: FirebaseRestAuth over the stand-in identity server, RestAuthRegistrar, FirebaseAuthHelper. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
  private static final String KEY_NAME = "com.velraro.FirebaseRestAuth.API_KEY";
  private final Application app = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception {
    Natives.calls.clear();
    // sAuth holds the singleton. Clearing it keeps one test's sign-in from carrying into the next.
    ReflectionHelpers.setStaticField(FirebaseRestAuth.class, "sAuth", null);
    server = StubServer.start("velraro-local-api-key");
    // Tokens last an hour unless a test changes this value.
    server.expiresInSeconds = 3600;
  }

  private static <T> T result(Task<T> task) throws Exception {
    // Tasks complete on other threads, so the helper waits first; getResult would throw on a
    // pending task.
    Natives.await(task::isComplete);
    return task.getResult();
  }

  private static FirebaseRestAuth newInstance(Application app) {
    // Dropping the singleton makes getInstance build a new one from the saved preferences, as
    // after a restart.
    ReflectionHelpers.setStaticField(FirebaseRestAuth.class, "sAuth", null);
    return FirebaseRestAuth.getInstance(app);
  }

  @Test
  public void anonymousSignInReportsToNativeCodeAndIsReloaded() throws Exception {
    FirebaseRestAuth auth = FirebaseRestAuth.getInstance(app);
    List<String> tokens = new ArrayList<>();
    auth.addIdTokenListener(result -> tokens.add(result.getToken()));
    // A second call after a success is expected to report FirebaseRestAuthError. Both messages
    // carry empty data.
    FirebaseRestAuth.signInAnonimouslyStatic(app);
    Natives.await(() -> !Natives.calls.isEmpty());
    FirebaseRestAuth.signInAnonimouslyStatic(app);
    assertEquals(List.of("FirebaseRestAuthSignedIn ", "FirebaseRestAuthError "), Natives.calls);
    // Only the successful sign-in notifies the listener.
    assertEquals(1, tokens.size());

    FirebaseRestAuth reloaded = newInstance(app);
    assertEquals(auth.getUid(), reloaded.getUid());
    // The reloaded instance returns the same still-valid token that the listener received.
    assertEquals(tokens.get(0), result(reloaded.getAccessToken(false)).getToken());
    // The static sign-out clears the uid on the live instance and in storage, and later token
    // requests fail with FirebaseException.
    FirebaseRestAuth.signOutStatic(app);
    assertNull(reloaded.getUid());
    assertNull(newInstance(app).getUid());
    assertTrue(reloaded.getAccessToken(false).getException() instanceof FirebaseException);
  }

  @Test
  public void accessTokensAreRefreshedWhenExpiredOrForced() throws Exception {
    // An expiry of 0 makes the sign-up token stale at once, so the first getAccessToken(false)
    // must refresh it.
    server.expiresInSeconds = 0;
    FirebaseRestAuth auth = FirebaseRestAuth.getInstance(app);
    String signUpToken = result(auth.signInAnonimously()).getString("idToken");
    server.expiresInSeconds = 3600;
    List<String> tokens = new ArrayList<>();
    IdTokenListener listener = result -> tokens.add(result.getToken());
    auth.addIdTokenListener(listener);
    String refreshed = result(auth.getAccessToken(false)).getToken();
    assertNotEquals(signUpToken, refreshed);
    assertEquals(List.of(refreshed), tokens);
    // A fresh token is reused while it is still valid.
    assertEquals(refreshed, result(auth.getAccessToken(false)).getToken());
    auth.removeIdTokenListener(listener);
    // Forcing a refresh replaces even a valid token. The removed listener hears nothing, so tokens
    // keeps its single entry.
    assertNotEquals(refreshed, result(auth.getAccessToken(true)).getToken());
    assertEquals(1, tokens.size());
  }

  @Test
  public void refusedRequestsFailAndAMissingKeyStopsConstruction() throws Exception {
    // Saved state holding a refresh token the server does not know makes the refresh fail.
    app.getSharedPreferences("FirebaseRestAuth", 0).edit().putString("mUid", "u1").putString("mRefreshToken", "forged").commit();
    Task<?> refresh = FirebaseRestAuth.getInstance(app).getAccessToken(false);
    Natives.await(refresh::isComplete);
    assertFalse(refresh.isSuccessful());

    Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    // The key is read from application metadata when the instance is built, so the instance is
    // rebuilt after the change. With the wrong key, the server refuses sign-in.
    meta.putString(KEY_NAME, "wrong-key");
    newInstance(app).signOut();
    FirebaseRestAuth.signInAnonimouslyStatic(app);
    Natives.await(() -> !Natives.calls.isEmpty());
    assertEquals(List.of("FirebaseRestAuthError "), Natives.calls);

    meta.remove(KEY_NAME);
    // With no key in metadata at all, construction throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> newInstance(app));
  }

  @Test
  public void registrarHandsFirebaseRestAuthToFirebase() {
    Component<?> component = new RestAuthRegistrar().getComponents().get(0);
    assertEquals(InternalAuthProvider.class, component.getProvidedInterface());
    // A minimal container that returns a FirebaseApp for the application, which is all the factory
    // asks for here.
    ComponentContainer container = new ComponentContainer() {
      @Override
      public <T> T get(Class<T> type) {
        return type.cast(new FirebaseApp(app));
      }
    };
    // The factory must return the same singleton that getInstance gives.
    assertSame(FirebaseRestAuth.getInstance(app), component.getFactory().create(container));
  }

  private static void answer(ShadowActivity activity, int resultCode, Intent data) {
    // Answers the activity most recently started for result, as if it had finished with this code
    // and data.
    activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
  }

  @Test
  public void facebookLoginAnswersReachNativeCode() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity shadow = shadowOf(a);
    // Each attempt first records deref and then exactly one outcome: signedIn, or error 1 with a
    // message.
    FirebaseAuthHelper.obtainFacebookAccessTokenAndSignIn();
    answer(shadow, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
    assertNotNull(FirebaseAuth.getInstance().getUid());
    FirebaseAuthHelper.obtainFacebookAccessTokenAndSignIn();
    answer(shadow, RESULT_CANCELED, null);
    FirebaseAuthHelper.obtainFacebookAccessTokenAndSignIn();
    // A cancel carrying an error extra reports Unknown error, while a plain cancel reports User
    // canceled.
    answer(shadow, RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
    FirebaseAuthHelper.obtainFacebookAccessTokenAndSignIn();
    // An OK result with an empty token also reports Unknown error.
    answer(shadow, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, ""));
    assertEquals(List.of("deref", "signedIn", "deref", "error 1 User canceled", "deref", "error 1 Unknown error",
        "deref", "error 1 Unknown error"), Natives.calls);

    FirebaseAuthHelper.signOutAfterObtainFacebookAccessTokenAndSignIn();
    assertNull(LoginManager.getInstance().getAccessToken());
    assertNull(FirebaseAuth.getInstance().getUid());
  }

  @Test
  public void firebaseUiSignInAnswersReachNativeCode() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity shadow = shadowOf(a);
    // The theme is read when the request intent is built, so resetting it right after leaves this
    // request unchanged.
    FirebaseAuthHelper.s_themeId = 42;
    FirebaseAuthHelper.signInThruFirebaseUI();
    FirebaseAuthHelper.s_themeId = 0;
    ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
    // The request code and the theme extra are checked on the pending request before it is
    // answered.
    assertEquals(1234242, request.requestCode);
    assertEquals(42, request.intent.getIntExtra("theme", 0));
    answer(shadow, RESULT_OK, new Intent());
    FirebaseAuthHelper.signInThruFirebaseUI();
    answer(shadow, RESULT_CANCELED, null);
    FirebaseAuthHelper.signInThruFirebaseUI();
    // NO_NETWORK is reported as No network, and UNKNOWN_ERROR as Unknown error.
    answer(shadow, RESULT_CANCELED, IdpResponse.from(new FirebaseUiException(ErrorCodes.NO_NETWORK)).toIntent());
    FirebaseAuthHelper.signInThruFirebaseUI();
    answer(shadow, RESULT_CANCELED, IdpResponse.from(new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR)).toIntent());
    assertEquals(List.of("deref", "signedIn", "deref", "error 1 User canceled", "deref", "error 1 No network",
        "deref", "error 1 Unknown error"), Natives.calls);

    // Signing out through FirebaseUI clears the current Firebase user.
    FirebaseAuthHelper.signOutThruFirebaseUI();
    assertNull(FirebaseAuth.getInstance().getUid());
  }
}
