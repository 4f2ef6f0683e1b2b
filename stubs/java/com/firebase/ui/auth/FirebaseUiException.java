// Stand-in for FirebaseUI auth's FirebaseUiException: an error with one of ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int mErrorCode;

    public FirebaseUiException(int errorCode) {
        super("FirebaseUI error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
