/*
 * Connects native code to the User Messaging Platform consent flow. init refreshes the consent
 * information, then loads and shows the consent form when one is required. It reports back through
 * two native callbacks, each given the cppOwner value it received unchanged. The query methods
 * read the consent state cached by that refresh, and showPrivacyOptionsForm opens the privacy
 * options form on the UI thread.
 */
package com.velraro;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

class UMPConsentBridge {
    private static final String LOG_TAG = "UMPConsentBridge";

    public static void init(Activity activity, long cppOwner) {
        Log.d(LOG_TAG, "Init");

        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();


        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    // Runs only after the update succeeds; the library shows the form only when
                    // consent is needed, and calls back once the form is dismissed or at once when
                    // none had to be shown.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                // consentFormDismissed is skipped on error, so native code hears
                                // only of successful completion.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(LOG_TAG, String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                }
                                else {
                                    // Consent has been gathered.
                                    consentFormDismissed(cppOwner);
                                }
                            }
                    );
                    // Called as soon as the form load has started, without waiting for the form,
                    // so native code may get initialized before consentFormDismissed; if the
                    // update itself fails, neither native callback is made.
                    initialized(cppOwner);
                },
                formError -> {
                    // Consent info update failed.
                    Log.w(LOG_TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                });
    }
//----------------------------------------------------------------------------------------------------------------------

    public static boolean isPrivacyOptionsRequired(Activity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Reads the status cached by the last update; any value other than REQUIRED gives false.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
//----------------------------------------------------------------------------------------------------------------------

    public static boolean isConsentNotRequired(Activity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // True only for a cached NOT_REQUIRED status; any other status, including unknown, gives
        // false.
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;

    }
//----------------------------------------------------------------------------------------------------------------------

    public static void showPrivacyOptionsForm(Activity activity) {
        Log.d(LOG_TAG, "showPrivacyOptionsForm");

        // The form has to be shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        activity,
                        formError -> {
                            if (formError != null) {
                                Log.w(LOG_TAG, "Form error");
                            }
                        });
            }
        });
    }
//----------------------------------------------------------------------------------------------------------------------

    private static native void initialized(long cppOwner);
    private static native void consentFormDismissed(long cppOwner);
}
