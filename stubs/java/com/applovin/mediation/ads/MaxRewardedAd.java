// Stand-in for AppLovin MAX's MaxRewardedAd (an ad service); see MaxFullscreenAd. A video watched until
// it is closed rewards the user with this machine's default reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
    static final int REWARD_AMOUNT = 1;
    static final String REWARD_LABEL = "reward";

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    @Override
    void onClosed() {
        MaxRewardedAdListener listener = (MaxRewardedAdListener) mListener;
        listener.onRewardedVideoCompleted(this);
        listener.onUserRewarded(this, new MaxReward() {
            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }

            @Override
            public String getLabel() {
                return REWARD_LABEL;
            }
        });
    }
}
