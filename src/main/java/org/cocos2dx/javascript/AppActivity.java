/*
 * When the activity is created it starts analytics, then the offerwall connection, then the
 * mediated ad manager, then the ad SDK with its config load and a splash ad laid over the game's
 * frame layout. The static appActivity reference lets both the static and the instance bridge
 * methods reach the engine's GL thread. Each bridge method runs one window function of the game's
 * script there.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.xiaomi.ggsdk.AdConfigListener;
import com.xiaomi.ggsdk.MiGlobalGameSdk;
import com.xiaomi.ggsdk.ad.AdListener;
import com.xiaomi.ggsdk.ad.SplashAd;
import com.zifun.tripeaks.R;

import org.cocos2dx.javascript.Tapjoy.TJManager;
import org.cocos2dx.javascript.analytics.FirebaseManager;
import org.cocos2dx.javascript.applovinmax.AdManager;
import org.cocos2dx.javascript.listeren.MAXADListener;
import org.cocos2dx.javascript.util.LogUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity: sets the statistics, the offerwall, the mediated ads and the ad SDK going,
 * shows the splash ad over the game, and hands the game its notifications.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity appActivity;
    public SplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before any service starts, because evalOnGame reaches the activity through
        // this static field for every callback fired by the services below.
        appActivity = this;
        FirebaseManager.instance.init(this);

        TJManager.instance.init();
        // The connection completes asynchronously, and its listener decides what follows:
        // placements load only on success, and a failure is only logged.
        Tapjoy.connect(this, getString(R.string.tapjoy_sdk_key), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                TJManager.instance.loadPlacement();
            }

            @Override
            public void onConnectFailure() {
                LogUtils.Log("积分墙连接失败");
            }
        });

        AdManager.getInstance().init(this, new MAXADListener());

        // The SDK is set up here, before its config load and the splash ad below are started.
        MiGlobalGameSdk.init(this, getString(R.string.gg_secret_key));
        MiGlobalGameSdk.loadAdConfig(new AdConfigListener() {
            @Override
            public void onAdConfigLoaded() {
                LogUtils.Log("ad config loaded");
            }

            @Override
            public void onAdConfigLoadFailed(String reason) {
                LogUtils.Log("ad config failed: " + reason);
            }
        });
        splashAd = new SplashAd(this, mFrameLayout, new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLoadFailed(String reason) {
                LogUtils.Log("splash failed: " + reason);
                // On a load failure, and on dismissal, the splash view is taken out of
                // mFrameLayout, which uncovers the game beneath it.
                mFrameLayout.removeView(splashAd.mSplashAdView);
            }

            @Override
            public void onAdPresent() {
            }

            @Override
            public void onAdDismiss() {
                mFrameLayout.removeView(splashAd.mSplashAdView);
            }

            @Override
            public void onAdClick() {
            }
        });
        splashAd.loadAndShow(getString(R.string.gg_splash_position_id));
    }

    public static void placementNotReady() {
        evalOnGame("window.placementNotReady()");
    }

    public static void getCoinsByPlacement(int coins) {
        // The int is spliced into the script as a literal. For example, 50 becomes
        // window.getCoinsByPlacement(50).
        evalOnGame("window.getCoinsByPlacement(" + coins + ")");
    }

    public void rewardedLoaded() {
        evalOnGame("window.rewardedLoaded()");
    }

    public void interstitialClosed(boolean closed) {
        // The boolean becomes the literal true or false in the script text.
        evalOnGame("window.interstitialClosed(" + closed + ")");
    }

    public void getRewarded() {
        evalOnGame("window.getRewarded()");
    }

    /** Hands the game one call, on the engine's thread. */
    private static void evalOnGame(String script) {
        // appActivity must already be set by onCreate. Otherwise no bridge method can reach the GL
        // thread.
        appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}
