/*
 * Connects the AppsFlyer attribution SDK to native code. init turns on debug logging if asked and
 * subscribes a deep-link listener that only logs. It also registers a conversion listener that
 * pulls seven attribution fields out of the data map and hands them, with the cppOwner handle, to
 * the native conversionDataSuccess. It then initializes and starts the SDK and sets up the ad
 * revenue module. logEvent, logAdRevenue and stop act on the SDK singletons that init configured,
 * and the class keeps no state of its own.
 */
package com.velraro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Currency;
import java.util.Map;

class AppsFlyerBridge {
	private static final String LOG_TAG = "AppsFlyerBridge";

	/**
	 * cppOwner is a native handle that the conversion listener captures and hands back unchanged.
	 * The deep-link subscription and the conversion listener are registered before start, so
	 * results from the launch have a receiver.
	 */
	public static void init(final Activity activity, String devKey, final boolean isDebug, final long cppOwner) {
		AppsFlyerLib.getInstance().setDebugLog(isDebug);

		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener(){
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
				// Only FOUND carries on. NOT_FOUND and ERROR log and return, so the code below
				// only runs when a lookup succeeded.
				if (dlStatus == DeepLinkResult.Status.FOUND) {
					Log.d(LOG_TAG, "Deep link found");
				}
				else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
					Log.e(LOG_TAG, "Deep link not found");
					return;
				}
				else {
					// dlStatus == DeepLinkResult.Status.ERROR
					DeepLinkResult.Error dlError = deepLinkResult.getError();
					Log.e(LOG_TAG, "There was an error getting Deep Link data: " + dlError.toString());
					return;
				}

				DeepLink deepLinkObj = deepLinkResult.getDeepLink();

				// toString also serves as a null check. If getDeepLink returned null, the call
				// throws, and the catch logs and returns, so deepLinkObj is non-null from here on.
				try
				{
					Log.d(LOG_TAG, "The DeepLink data is: " + deepLinkObj.toString());
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "DeepLink data came back null");
					return;
				}

				// An example for using is_deferred
				if(deepLinkObj.isDeferred()) {
					Log.d(LOG_TAG, "This is a deferred deep link");
				}
				else {
					Log.d(LOG_TAG, "This is a direct deep link");
				}

				// An example for using referrer
				String deeplinkReferrer = "deep_link_sub2";
				// has() checks the click event JSON for the key before getStringValue reads it, so
				// a missing sub-parameter is only logged.
				if(deepLinkObj.getClickEvent().has(deeplinkReferrer))
				{
					Log.d(LOG_TAG, "The referrerID is: " + deepLinkObj.getStringValue(deeplinkReferrer));
				}
				else
				{
					Log.d(LOG_TAG, "deep_link_sub2/Referrer ID not found");
				}

				// An example for using deep_link_value
				try
				{
					// Any exception while reading the routing value is caught here and only
					// logged.
					String deepLinkValue = deepLinkObj.getDeepLinkValue();
					Log.d(LOG_TAG, "The DeepLink will route to: " + deepLinkValue);
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, "Custom param fruit_name was not found in DeepLink data");
				}
			}
		});

		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// All attributes are logged first, which shows the raw data when a key below is
				// absent or has an unexpected type.
				for (String attrName : conversionData.keySet()) {
					Log.d(LOG_TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
				}

				// Absent keys fall back to defaults. organic is true only when af_status equals
				// "Organic" exactly, and isFirstLaunch defaults to false. The casts require String
				// values and a Boolean for is_first_launch.
				boolean organic = ((String)conversionData.getOrDefault("af_status", "")).equals("Organic");
				boolean isFirstLaunch = (Boolean)conversionData.getOrDefault("is_first_launch", false);
				String campaign = (String)conversionData.getOrDefault("campaign", "");
				String mediaSource = (String)conversionData.getOrDefault("media_source", "");
				String afAd = (String)conversionData.getOrDefault("af_ad", "");
				String adsetId = (String)conversionData.getOrDefault("adset_id", "");
				String adgroup = (String)conversionData.getOrDefault("adgroup", "");

				// Only this callback reaches native code; the other three listener methods just
				// log.
				conversionDataSuccess(cppOwner, organic, isFirstLaunch, campaign, mediaSource, afAd, adsetId, adgroup);
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.e(LOG_TAG, "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				Log.d(LOG_TAG, "onAppOpenAttribution: This is fake call.");
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.e(LOG_TAG, "error onAttributionFailure : " + errorMessage);
			}
		};

		// init registers the dev key and conversion listener, then start sends the launch, whose
		// result goes only to the log.
		AppsFlyerLib.getInstance().init(devKey, conversionDataListener, activity);

		AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				Log.d(LOG_TAG, "Launch sent successfully, got 200 response code from server");
			}

			@Override
			public void onError(int errorCode, String errorDescr) {
				Log.d(LOG_TAG, "Launch failed to be sent:\n" + "Error code: " + errorCode + "\n" + "Error description: " + errorDescr);
			}
		});

		// The ad revenue module is built from the Application that owns the given Activity.
		AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(activity.getApplication()).build());
	}

	/**
	 * The send result arrives asynchronously and is only logged, so the caller gets no success or
	 * failure signal.
	 */
	public static void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(LOG_TAG, "log event: " + eventName + " with params: " + eventValues);

		AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				Log.d(LOG_TAG, "Event sent successfully");
			}

			@Override
			public void onError(int errorCode, String errorDescr) {
				Log.d(LOG_TAG, "Event failed to be sent:\n" + "Error code: " + errorCode + "\n" + "Error description: " + errorDescr);
			}
		});
	}

	public static void logAdRevenue(String monetizationNetwork, String mediationNetwork, String revenueCurrency,
									double revenue, Map<String, String> additionalParameters) {
		Log.d(LOG_TAG, "log ad revenue: " + monetizationNetwork + " with params: " + additionalParameters);

		// MediationNetwork.valueOf throws IllegalArgumentException when mediationNetwork matches
		// no constant name. Currency.getInstance needs an ISO 4217 code such as "USD" and throws
		// for an unknown one.
		AppsFlyerAdRevenue.logAdRevenue(
				monetizationNetwork,
				MediationNetwork.valueOf(mediationNetwork),
				Currency.getInstance(revenueCurrency),
				revenue,
				additionalParameters
		);
	}

	public static void stop(Activity activity) {
		// Passing true to stop halts tracking in the SDK for this app.
		AppsFlyerLib.getInstance().stop(true, activity);
	}

	/**
	 * Implemented in native code. The first argument is the cppOwner given to init, so native code
	 * can route the data back to its owner.
	 */
	private static native void conversionDataSuccess(long cppOwner, boolean organic, boolean isFirstLaunch,
													 String campaign, String mediaSource,
													 String afAd, String adsetId, String adgroup);
}
