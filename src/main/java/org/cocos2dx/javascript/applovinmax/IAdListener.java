package org.cocos2dx.javascript.applovinmax;

/**
 * What AdManager reports of the banner, interstitial and rewarded ads.
 */
public interface IAdListener {
    void onBannerAdLoadState(boolean isSuccess);

    void onInterstitialAdLoadState(boolean isSuccess);

    void onRewardedAdLoadState(boolean isSuccess);

    void onInterstitialAdDisplay();

    void onInterstitialAdHidden();

    void onRewardedAdDisplay();

    void onRewardedAdComplete();

    /** isSuccess is true only when the user was rewarded. */
    void onRewardedAdHidden(boolean isSuccess);

    void onUserRewarded();
}
