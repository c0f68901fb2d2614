/*
 * Receives ad lifecycle callbacks from the AppLovin MAX layer and forwards outcomes to the game
 * activity and AppsFlyer analytics. Load callbacks are logged, and the banner result is kept for
 * polling. A successful rewarded load notifies the activity. Closing an interstitial logs an event
 * carrying the interstitial unit id and tells the activity it closed. Closing a rewarded ad grants
 * the reward only on success, then logs an event with the rewarded unit id.
 */
package org.cocos2dx.javascript.listeren;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.analytics.AppsFlyerManager;
import org.cocos2dx.javascript.applovinmax.AdManager;
import org.cocos2dx.javascript.applovinmax.IAdListener;

public class MAXADListener implements IAdListener {

    /**
     * Written by onBannerAdLoadState and read by getBannerState; stays false until the first
     * banner result arrives.
     */
    private boolean bannerLoadState = false;
    @Override
    public void onBannerAdLoadState(boolean isSuccess) {
        Log.d("MAX", "onBannerAdLoadState: " + isSuccess);
        bannerLoadState = isSuccess;
    }

    @Override
    public void onInterstitialAdLoadState(boolean isSuccess) {
        Log.d("MAX", "onInterstitialAdLoadState: " + isSuccess);
    }

    @Override
    public void onRewardedAdLoadState(boolean isSuccess) {
        Log.d("MAX", "onRewardedAdLoadState: " + isSuccess);
        // Only successful loads reach the activity; failed loads are only logged.
        if (isSuccess) {
            AppActivity.appActivity.rewardedLoaded();
        }
    }

    @Override
    public void onInterstitialAdDisplay() {
        Log.i("MAX", "onInterstitialAdDisplay: ");
    }

    @Override
    public void onInterstitialAdHidden() {
        Log.i("MAX", "onInterstitialAdHidden: ");
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("inter_palcement", AdManager.getInstance().interstitialAdUnitId);
        AppsFlyerManager.getInstance().logEvent("ad_init", eventMap);
        // The analytics event is sent first, then the activity is told the interstitial closed,
        // always with true.
        AppActivity.appActivity.interstitialClosed(true);
    }

    @Override
    public void onRewardedAdDisplay() {
        Log.i("MAX", "onRewardedAdDisplay: ");
    }

    @Override
    public void onRewardedAdComplete() {
        Log.d("MAX", "onRewardedAdComplete: ");
    }

    @Override
    public void onRewardedAdHidden(boolean isSuccess) {
        Log.d("MAX", "onRewardedAdHidden: " + isSuccess);
        // The reward is granted only when isSuccess is true, but the analytics event below is
        // logged in both cases.
        if (isSuccess) {
            AppActivity.appActivity.getRewarded();
        }
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("video_palcement", AdManager.getInstance().rewardedAdUnitId);
        AppsFlyerManager.getInstance().logEvent("ad_total", eventMap);
    }

    @Override
    public void onUserRewarded() {
        Log.d("MAX", "onUserRewarded: ");
    }

    /**
     * Returns the latest banner load outcome, or false if none has arrived yet.
     */
    public boolean getBannerState() {
        return bannerLoadState;
    }
}
