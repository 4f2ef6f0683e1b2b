// Stand-in for AppsFlyer's DeepLinkResult: a link found, none found, or an error.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    public enum Error { TIMEOUT, NETWORK, HTTP_STATUS_CODE, UNEXPECTED, DEVELOPER_ERROR }

    private final DeepLink mDeepLink;
    private final Error mError;

    public DeepLinkResult(DeepLink deepLink, Error error) {
        mDeepLink = deepLink;
        mError = error;
    }

    public Status getStatus() {
        return mError != null ? Status.ERROR : mDeepLink != null ? Status.FOUND : Status.NOT_FOUND;
    }

    public Error getError() {
        return mError;
    }

    public DeepLink getDeepLink() {
        return mDeepLink;
    }
}
