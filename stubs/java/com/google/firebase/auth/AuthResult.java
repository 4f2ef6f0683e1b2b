// Stand-in for Firebase Auth's AuthResult: the signed-in user's id and provider.
package com.google.firebase.auth;

public class AuthResult {
    public final String uid;
    public final String provider;

    AuthResult(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }
}
