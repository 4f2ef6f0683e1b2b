// Stand-in for FirebaseUI auth's IdpResponse: what the sign-in screen hands back in its result intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_ERROR_CODE = "extra_idp_error_code";
    /**
     * Only the error survives here, while FirebaseUI's response also carries the signed-in user's
     * provider, email and token.
     */
    private final FirebaseUiException mError;

    private IdpResponse(FirebaseUiException error) {
        mError = error;
    }

    public static IdpResponse from(FirebaseUiException error) {
        return new IdpResponse(error);
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return resultIntent.hasExtra(EXTRA_ERROR_CODE)
                ? new IdpResponse(new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0)))
                : new IdpResponse(null);
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        if (mError != null) {
            intent.putExtra(EXTRA_ERROR_CODE, mError.getErrorCode());
        }
        return intent;
    }

    public FirebaseUiException getError() {
        return mError;
    }
}
