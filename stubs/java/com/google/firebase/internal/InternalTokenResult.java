// Stand-in for Firebase's internal InternalTokenResult: the token handed to id-token listeners.
package com.google.firebase.internal;

public class InternalTokenResult {
    private final String mToken;

    public InternalTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
