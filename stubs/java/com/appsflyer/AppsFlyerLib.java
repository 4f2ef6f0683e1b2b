// Stand-in for the AppsFlyer SDK (an attribution service). Online, start reports this device's own
// conversion data (an organic install, first launch or not) and no deferred deep link; offline, start,
// events and deep links fail with a network error. A link opened with performOnDeepLinking is found with
// its query parameters as the click event. After stop, nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLib {
    private static final int NO_NETWORK = -1;
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private boolean mDebugLog;
    private boolean mStopped;
    private String mDevKey;
    private DeepLinkListener mDeepLinkListener;
    private AppsFlyerConversionListener mConversionListener;
    private final List<String> mLoggedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    private static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The value is only stored and never read, unlike AppsFlyer, which prints its debug log when
     * this is on.
     */
    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        mDeepLinkListener = listener;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    /**
     * Every listener is called before this method returns, unlike AppsFlyer, which answers later
     * with its servers' reply.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        mStopped = false;
        mDevKey = devKey;
        if (!isOnline(context)) {
            listener.onError(NO_NETWORK, "No network connection");
            if (mConversionListener != null) {
                mConversionListener.onConversionDataFail("No network connection");
            }
            deliver(null, DeepLinkResult.Error.NETWORK);
            return;
        }
        listener.onSuccess();
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        if (mConversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            mConversionListener.onConversionDataSuccess(conversionData);
        }
        deliver(null, null);
    }

    public void performOnDeepLinking(Intent intent, Context context) {
        Uri uri = intent.getData();
        if (mStopped || uri == null) {
            return;
        }
        if (!isOnline(context)) {
            deliver(null, DeepLinkResult.Error.NETWORK);
            return;
        }
        JSONObject clickEvent = new JSONObject();
        try {
            clickEvent.put("link", uri.toString());
            for (String name : uri.getQueryParameterNames()) {
                clickEvent.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            deliver(null, DeepLinkResult.Error.UNEXPECTED);
            return;
        }
        deliver(new DeepLink(clickEvent, false), null);
    }

    private void deliver(DeepLink deepLink, DeepLinkResult.Error error) {
        if (mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinking(new DeepLinkResult(deepLink, error));
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (mStopped) {
            return;
        }
        if (!isOnline(context)) {
            listener.onError(NO_NETWORK, "No network connection");
            return;
        }
        mLoggedEvents.add(eventName + " " + eventValues);
        listener.onSuccess();
    }

    public List<String> getLoggedEvents() {
        return new ArrayList<>(mLoggedEvents);
    }

    public void stop(boolean shouldStop, Context context) {
        mStopped = shouldStop;
    }

    public boolean isStopped() {
        return mStopped;
    }
}
