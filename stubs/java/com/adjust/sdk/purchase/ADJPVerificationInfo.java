// Stand-in for the Adjust purchase SDK's ADJPVerificationInfo: a verification's answer.
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {
    private final ADJPVerificationState mState;
    private final Integer mStatusCode;
    private final String mMessage;

    public ADJPVerificationInfo(ADJPVerificationState state, Integer statusCode, String message) {
        mState = state;
        mStatusCode = statusCode;
        mMessage = message;
    }

    public ADJPVerificationState getVerificationState() {
        return mState;
    }

    public Integer getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
