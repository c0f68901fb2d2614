package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for AppLovin MAX's rewarded ad (ad services are not rebuilt): a load succeeds, a show
 * displays the ad, plays it to the end, rewards the user and hides it.
 */
public class MaxRewardedAd implements MaxAd {
    private final String adUnitId;
    public MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        listener.onAdDisplayed(this);
        listener.onRewardedVideoCompleted(this);
        listener.onUserRewarded(this, () -> 1);
        listener.onAdHidden(this);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
