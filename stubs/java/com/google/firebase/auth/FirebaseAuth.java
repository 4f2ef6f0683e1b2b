// Stand-in for Firebase Auth (a sign-in service): signs a credential in when it carries a token, and out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();
    private AuthResult mCurrent;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential.mToken == null || credential.mToken.isEmpty()) {
            source.trySetException(new FirebaseException("The supplied auth credential is malformed"));
        } else {
            // No server check: one token always gives the same name-based UUID as uid, unlike
            // Firebase Auth.
            mCurrent = new AuthResult(UUID.nameUUIDFromBytes(credential.mToken.getBytes()).toString(), credential.mProvider);
            source.trySetResult(mCurrent);
        }
        return source.getTask();
    }

    public String getUid() {
        return mCurrent != null ? mCurrent.uid : null;
    }

    public void signOut() {
        mCurrent = null;
    }
}
