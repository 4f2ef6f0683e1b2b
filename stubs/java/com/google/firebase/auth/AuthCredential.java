// Stand-in for Firebase Auth's AuthCredential: a provider and its access token.
package com.google.firebase.auth;

public class AuthCredential {
    final String mProvider;
    final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }
}
