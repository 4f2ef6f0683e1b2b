// Stand-in for Firebase Auth's GetTokenResult: an id token and its claims.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {
    private final String mToken;
    private final Map<String, Object> mClaims;

    public GetTokenResult(String token, Map<String, Object> claims) {
        mToken = token;
        mClaims = claims;
    }

    public String getToken() {
        return mToken;
    }
}
