package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad listener: the callbacks that AdManager uses. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
