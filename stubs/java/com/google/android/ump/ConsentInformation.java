// Stand-in for UMP's ConsentInformation (a consent service). An update needs the network; a device here is
// outside the regions that ask for consent unless setRequiresConsent(true) says otherwise, and then consent
// is required until the form has gathered it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private boolean mRequiresConsent;
    private int mConsentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus mPrivacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;

    /**
     * UMP has no such setter: its server decides from the device's region, apart from debug
     * geography settings. Here this flag alone decides.
     */
    public synchronized void setRequiresConsent(boolean requiresConsent) {
        mRequiresConsent = requiresConsent;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            onFailure.onConsentInfoUpdateFailure(new FormError(2, "Error making request: no network connection"));
            return;
        }
        synchronized (this) {
            if (!mRequiresConsent) {
                mConsentStatus = ConsentStatus.NOT_REQUIRED;
            } else if (mConsentStatus != ConsentStatus.OBTAINED) {
                mConsentStatus = ConsentStatus.REQUIRED;
            }
            mPrivacyOptions = mRequiresConsent ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
        // Called at once on the caller's thread, whereas UMP answers only after its network
        // request finishes.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    synchronized void consentGathered() {
        if (mConsentStatus == ConsentStatus.REQUIRED) {
            mConsentStatus = ConsentStatus.OBTAINED;
        }
    }

    public synchronized int getConsentStatus() {
        return mConsentStatus;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return mPrivacyOptions;
    }
}
