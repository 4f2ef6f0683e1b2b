// Stand-in for AppLovin MAX's full-screen ads (an ad service). Online, a load is filled by this machine's
// own house ad; offline it fails with a no-network error. A loaded ad shows when its activity is still up,
// pays its revenue, and stays on screen until the user clicks it (click) or closes it (close).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd implements MaxAd {
    static final String NETWORK = "AppLovin";
    static final double REVENUE = 0.01;
    private final String mAdUnitId;
    private final Activity mActivity;
    MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private boolean mLoaded;
    private boolean mShowing;
    private boolean mDestroyed;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        mAdUnitId = adUnitId;
        mActivity = activity;
    }

    abstract void onClosed();

    @Override
    public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override
    public String getNetworkName() {
        return NETWORK;
    }

    /**
     * Every ad reports the same revenue, unlike MAX, where each impression reports its own.
     */
    @Override
    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public boolean isReady() {
        return mLoaded && !mDestroyed;
    }

    /**
     * The listener is answered before this method returns, unlike MAX, whose load finishes later.
     */
    public void loadAd() {
        if (mDestroyed) {
            return;
        }
        NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            mLoaded = true;
            mListener.onAdLoaded(this);
        } else {
            mListener.onAdLoadFailed(mAdUnitId, error(-1009, "No network connection"));
        }
    }

    /**
     * No ad screen is opened, unlike MAX; the ad counts as showing until close is called.
     */
    public void showAd() {
        if (!isReady() || mActivity.isFinishing()) {
            mListener.onAdDisplayFailed(this, error(-23, "Ad not ready or activity finishing"));
            return;
        }
        mLoaded = false;
        mShowing = true;
        mListener.onAdDisplayed(this);
        if (mRevenueListener != null) {
            mRevenueListener.onAdRevenuePaid(this);
        }
    }

    public void click() {
        if (mShowing) {
            mListener.onAdClicked(this);
        }
    }

    public void close() {
        if (mShowing) {
            mShowing = false;
            onClosed();
            mListener.onAdHidden(this);
        }
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mShowing = false;
    }

    private static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError{code=" + code + ", message=" + message + "}";
            }
        };
    }
}
