// Stand-in for the Facebook SDK's LoginManager (a sign-in service): the login screen is started for a
// result, and the answer that comes back as the activity result (an access token, a cancel or an error)
// reaches the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";
    private static final LoginManager sInstance = new LoginManager();
    private AccessToken mAccessToken;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                if (resultCode == Activity.RESULT_OK && token != null) {
                    mAccessToken = new AccessToken(token);
                    callback.onSuccess(new LoginResult(mAccessToken));
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The real SDK opens its own login screen, a Custom Tab or the Facebook app; this stub
        // only starts an activity for an implicit action, so some installed activity must answer
        // it.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public void logOut() {
        // Only this manager's field is cleared; the Facebook SDK's logOut also resets the SDK-wide
        // current access token and profile.
        mAccessToken = null;
    }
}
