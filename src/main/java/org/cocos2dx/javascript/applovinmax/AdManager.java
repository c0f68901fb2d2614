/*
 * Holds one process-wide manager, reached through getInstance, that init fills in. Init reads the
 * three ad unit ids from resources, adds the banner to the activity's content and starts the first
 * load of each ad format. Every callback is forwarded to the single IAdListener given to init, so
 * init must run before any show call. The show methods do nothing when no ad is ready. The
 * rewarded flag carries the reward state from onUserRewarded to onAdHidden of the same showing.
 */
package org.cocos2dx.javascript.applovinmax;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.zifun.tripeaks.R;

/**
 * Loads the banner, interstitial and rewarded ads through AppLovin MAX and hands each MAX callback
 * to the IAdListener. The next ad of a kind is loaded once one is hidden.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardedAdUnitId;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;
    public MaxRewardedAd rewardedAd;
    /**
     * This is set by init. Every callback below calls through it, so it must be non-null before
     * any ad loads.
     */
    public IAdListener listener;
    /** Whether the rewarded ad on screen has rewarded the user. */
    public boolean rewarded;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Activity activity, IAdListener adListener) {
        // The listener is stored first, because the ad listeners registered below report through
        // it.
        listener = adListener;
        bannerAdUnitId = activity.getString(R.string.max_banner_ad_unit_id);
        interstitialAdUnitId = activity.getString(R.string.max_interstitial_ad_unit_id);
        rewardedAdUnitId = activity.getString(R.string.max_rewarded_ad_unit_id);

        // The banner sits at the bottom of the game, 50 dp high.
        bannerAd = new MaxAdView(bannerAdUnitId, activity);
        bannerAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                listener.onBannerAdLoadState(true);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                listener.onBannerAdLoadState(false);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }
        });
        // Converts dp to pixels. At a density of 2.75, 50 * 2.75 = 137.5, which is truncated to
        // 137 px.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // addContentView adds the banner on top of the existing content rather than replacing it,
        // so the game view stays underneath.
        activity.addContentView(bannerAd, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        // Only the banner's load result reaches IAdListener. Its display and hide events are not
        // forwarded.
        bannerAd.loadAd();

        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                listener.onInterstitialAdLoadState(true);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                listener.onInterstitialAdLoadState(false);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                listener.onInterstitialAdDisplay();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                listener.onInterstitialAdHidden();
                // Reloading after each hide keeps an interstitial coming for the next
                // showInterstitial. A failed load is reported as false but is not retried here.
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();

        // Unlike the interstitial, which is constructed directly, the rewarded ad is obtained from
        // the library by unit id.
        rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                listener.onRewardedAdLoadState(true);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                listener.onRewardedAdLoadState(false);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The flag is reset on each display, so a reward from an earlier showing cannot
                // leak into this one.
                rewarded = false;
                listener.onRewardedAdDisplay();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                listener.onRewardedAdComplete();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewarded = true;
                listener.onUserRewarded();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The flag reports true only if onUserRewarded arrived between this ad's display
                // and its hide. For example, closing the ad before the reward reports false.
                listener.onRewardedAdHidden(rewarded);
                rewardedAd.loadAd();
            }
        });
        rewardedAd.loadAd();
    }

    public void showInterstitial() {
        // When no ad is ready the call is skipped, and no callback tells the caller so.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    public void showRewarded() {
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }
}
