/*
 * Runs two sign-in flows into Firebase Auth and reports each outcome to native code. In the
 * Facebook flow, init registers a callback on the Facebook login manager,
 * obtainFacebookAccessTokenAndSignIn starts the login, and a successful login's access token
 * becomes a Firebase credential. In the FirebaseUI flow, signInThruFirebaseUI opens the prebuilt
 * sign-in screen and onActivityResult reads its result. Each finished attempt calls
 * nativeDerefSignInCounter once, then either nativeSignedIn or nativeError. init must run first
 * because it sets the Activity and callback manager used elsewhere, and the host Activity has to
 * forward its results to onActivityResult.
 */
package com.velraro;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class FirebaseAuthHelper {
	private static final String LOG_TAG = "Velraro FirebaseAuthHelper";
	/**
	 * Tags the FirebaseUI sign-in screen so onActivityResult can tell its result apart from
	 * others, including Facebook's.
	 */
	private static final int RC_SIGN_IN = 1234242;
	/**
	 * Set only by init. It is the Activity that launches login screens and scopes the Firebase
	 * completion listener.
	 */
	private static Activity s_activity;
	private static CallbackManager s_fbCallbackManager;
	/**
	 * Theme for the FirebaseUI screen; 0 keeps the library default.
	 */
	public static int s_themeId = 0;

	static void init(Activity activity) {
		s_activity = activity;
		s_fbCallbackManager = CallbackManager.Factory.create();

		// Facebook
		LoginManager.getInstance().registerCallback(s_fbCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(LOG_TAG, "FacebookCallback.onSuccess: " + loginResult.toString());
						// The Facebook token is exchanged for a Firebase credential. On success,
						// the counter is decremented only after the Firebase sign-in completes,
						// not when Facebook login returns.
						AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
						FirebaseAuth.getInstance().signInWithCredential(credential)
								.addOnCompleteListener(s_activity, new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(Task<AuthResult> task) {
										nativeDerefSignInCounter();
										if (task.isSuccessful()) {
											Log.d(LOG_TAG, "signInWithCredential:success");
											nativeSignedIn();
										} else {
											Log.w(LOG_TAG, "signInWithCredential:failure", task.getException());
											// Every failure is reported with code 1 and fixed
											// text. The task's exception goes only to the log.
											nativeError(1, "Unknown error");
										}
									}
								});
					}

					@Override
					public void onCancel() {
						Log.d(LOG_TAG, "FacebookCallback.onCancel");
						nativeDerefSignInCounter();
						nativeError(1, "User canceled");
					}

					@Override
					public void onError(FacebookException error) {
						Log.d(LOG_TAG, "FacebookCallback.onError: " + error.toString());
						nativeDerefSignInCounter();
						nativeError(1, "Unknown error");
					}
				}
		);
	}

	public static void obtainFacebookAccessTokenAndSignIn() {
		// This only starts the login. The result comes back to the callback registered in init,
		// once onActivityResult passes it to the callback manager.
		LoginManager.getInstance().logInWithReadPermissions(s_activity, Arrays.asList("public_profile"));
	}

	public static void signInThruFirebaseUI() {
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.GoogleBuilder().build(),
				new AuthUI.IdpConfig.FacebookBuilder().build());

		AuthUI.SignInIntentBuilder builder = AuthUI.getInstance()
				.createSignInIntentBuilder()
				.setAvailableProviders(providers);
		// A theme is applied only when one was set.
		if (s_themeId != 0) builder.setTheme(s_themeId);

		safedkStartActivityForResult(s_activity, builder.build(), RC_SIGN_IN);
	}

	/**
	 * Signs out of both Facebook and Firebase, and reports nothing to native code.
	 */
	public static void signOutAfterObtainFacebookAccessTokenAndSignIn() {
		LoginManager.getInstance().logOut();
		FirebaseAuth.getInstance().signOut();
	}

	public static void signOutThruFirebaseUI() {
		AuthUI.getInstance().signOut(s_activity);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to the Facebook callback manager first, since it completes
		// Facebook logins. The null check covers calls made before init.
		if (s_fbCallbackManager != null) {
			s_fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == RC_SIGN_IN) {
			nativeDerefSignInCounter();

			// fromResultIntent gives null when the user left the screen without a result, and that
			// case is reported as a cancel.
			IdpResponse response = IdpResponse.fromResultIntent(data);
			if (resultCode == Activity.RESULT_OK) {
				// SUCCESS
				Log.d(LOG_TAG, "Auth succeeded ");
				nativeSignedIn();
			} else {
				// ERROR
				if (response == null) {
					// User pressed back button
					Log.d(LOG_TAG, "Sign-in: User pressed back button");
					nativeError(1, "User canceled");
					return;
				}
				Log.e(LOG_TAG, "Sign-in error: ", response.getError());
				// NO_NETWORK is the only error code with its own message; all others become
				// "Unknown error".
				if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
					nativeError(1, "No network");
				} else {
					nativeError(1, "Unknown error");
				}
			}
		}
	}

	private static native void nativeSignedIn();
	private static native void nativeDerefSignInCounter();
	private static native void nativeError(int counter, String error);

	/**
	 * Does nothing for a null intent. Otherwise the result returns to onActivityResult with
	 * requestCode.
	 */
	public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
			return;
		activity.startActivityForResult(intent, requestCode);
	}
}
