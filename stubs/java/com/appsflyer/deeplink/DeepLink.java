// Stand-in for AppsFlyer's DeepLink: the click event's parameters.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject mClickEvent;
    private final boolean mDeferred;

    public DeepLink(JSONObject clickEvent, boolean deferred) {
        mClickEvent = clickEvent;
        mDeferred = deferred;
    }

    public JSONObject getClickEvent() {
        return mClickEvent;
    }

    public Boolean isDeferred() {
        return mDeferred;
    }

    public String getStringValue(String key) {
        return mClickEvent.optString(key, null);
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    @Override
    public String toString() {
        return mClickEvent.toString();
    }
}
