/*
 * Starts the real AppActivity against a local server that serves the config, a type-1 splash
 * content and one image. It checks that start-up brings up each integration: the static activity
 * reference, the Firebase login record, a request-success log, the rewarded-ad notification and
 * the splash ad. Notifications to the game are seen as log messages under the
 * Cocos2dxJavascriptJavaBridge tag. game() first queues a latch on the GL thread and waits for it,
 * so everything queued before has already run. Tapjoy and AppLovin behaviour is observed through
 * AppsFlyer log lines and the game notifications they cause.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.tapjoy.Tapjoy;
import com.xiaomi.ggsdk.MiGlobalGameSdkTest;
import com.xiaomi.ggsdk.ad.AdTest;
import com.xiaomi.ggsdk.ad.ui.SplashAdView;

import example.adcontent.AdContentServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.Tapjoy.TJManager;
import org.cocos2dx.javascript.analytics.FirebaseManager;
import org.cocos2dx.javascript.applovinmax.AdManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdk.internal.core.ad.AdConfigManager;
import testing.Wait;

/** The app as it starts: README's start command runs startsEveryPartAndShowsTheSplash. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AdContentServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdContentServer();
        server.put("/games/config", MiGlobalGameSdkTest.CONFIG);
        server.put("/games/content", AdTest.content(1, "[[\"https://ad-content.example/img/a.png\"]]"));
        server.put("/img/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/mi_gg_splash_logo.png")));
        System.setProperty("ggsdk.server", server.url());
        // The config is static, so it is cleared so that start-up loads it from this test's
        // server.
        AdConfigManager.INSTANCE.config = null;
        // The Tapjoy balance is static, so each test starts at 0 coins.
        Tapjoy.setCurrencyBalance(0);
        // setup() drives the activity through its start-up callbacks, which is where every
        // integration starts.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The start's splash ad is shown and tracked before the next test's server is up.
        Wait.until(() -> activity.splashAd.isReady());
        Wait.untilTracked();
        server.stop();
        System.clearProperty("ggsdk.server");
    }

    private static List<String> logs(String tag) {
        // Returns only the message text of each log entry for the tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** What reached the game, once the engine's thread has run all that was handed to it. */
    private List<String> game() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        // Fails if the GL thread has not reached the latch within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    @Test
    public void startsEveryPartAndShowsTheSplash() throws Exception {
        assertSame(activity, AppActivity.appActivity);
        // Field 3 of the comma-separated login record is the day count, which is "1" on a first
        // start.
        assertEquals("1", FirebaseManager.instance.getString("login", "").split(",")[3]);
        assertTrue(logs("KingOne--------").contains("---onRequestSuccess"));
        // The rewarded ad loaded during start-up has already told the game.
        assertTrue(game().contains("window.rewardedLoaded()"));

        Wait.until(() -> activity.splashAd.isReady());
        SplashAdView splash = activity.splashAd.mSplashAdView;
        // The splash view sits in the container the splash ad was given.
        assertSame(activity.splashAd.mContainer, splash.getParent());
        assertNotNull(splash.adImageView);
        Wait.until(() -> server.events.stream().anyMatch(e -> "ad_show".equals(e.get("event"))));
        // The close button detaches the splash from its container.
        splash.closeButton.performClick();
        assertEquals(null, splash.getParent());
    }

    @Test
    public void eachNotificationReachesTheGame() throws Exception {
        // The first two notifications are static and the others are instance methods, so both
        // paths are covered.
        AppActivity.placementNotReady();
        AppActivity.getCoinsByPlacement(25);
        activity.rewardedLoaded();
        activity.interstitialClosed(false);
        activity.getRewarded();
        assertTrue(game().containsAll(List.of("window.placementNotReady()", "window.getCoinsByPlacement(25)",
                "window.rewardedLoaded()", "window.interstitialClosed(false)", "window.getRewarded()")));
    }

    @Test
    public void theOfferwallShowsOnceReady() throws Exception {
        // TJManager.instance is static, so its shown flag is reset.
        TJManager.instance.isShow = false;
        TJManager.instance.loadPlacement();
        TJManager.instance.show();
        assertTrue(TJManager.instance.isShow);
        assertTrue(logs("AppsFlyer").contains("ad_offerwall {}"));

        // Once shown, the placement is no longer ready.
        TJManager.instance.show();
        assertTrue(game().contains("window.placementNotReady()"));
        assertTrue(logs("AppsFlyer").contains("offerwall_fail {error=not ready}"));
    }

    @Test
    public void theBalanceReachesTheGameOnceSpent() throws Exception {
        // With a balance of 0 the first call grants nothing; after the balance is set to 30, the
        // next call logs 30 coins.
        TJManager.instance.getCurrencyBalance();
        Tapjoy.setCurrencyBalance(30);
        TJManager.instance.getCurrencyBalance();
        assertTrue(logs("AppsFlyer").contains("offerwall_coins {coins=30}"));
        // Asked again before the spend is answered: the second spend fails and grants nothing.
        TJManager.instance.getCurrencyBalance();
        // Lets the pending spend answers run, so the checks see exactly one grant of 30 coins and
        // one coins log.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("window.getCoinsByPlacement(30)"),
                game().stream().filter(s -> s.startsWith("window.getCoins")).collect(Collectors.toList()));
        assertEquals(1, logs("AppsFlyer").stream().filter(s -> s.startsWith("offerwall_coins")).count());
    }

    @Test
    public void mediatedAdsReachTheGame() throws Exception {
        AdManager.getInstance().showRewarded();
        assertTrue(game().contains("window.getRewarded()"));
        // The log keys spell "palcement" as they stand in the code.
        assertTrue(logs("AppsFlyer").contains("ad_total {video_palcement=tripeaks-rewarded}"));

        AdManager.getInstance().showInterstitial();
        // The interstitial closes with true after it is displayed and hidden.
        assertTrue(game().contains("window.interstitialClosed(true)"));
        assertTrue(logs("AppsFlyer").contains("ad_init {inter_palcement=tripeaks-interstitial}"));
    }

    @Test
    public void aRewardedAdHiddenWithoutRewardGrantsNothing() throws Exception {
        MaxRewardedAd ad = AdManager.getInstance().rewardedAd;
        // Displayed and then hidden with no onUserRewarded in between, as a viewer who skips would
        // cause.
        ad.listener.onAdDisplayed(ad);
        ad.listener.onAdHidden(ad);
        assertFalse(game().contains("window.getRewarded()"));
        // The ad_total log is still written even though no reward reaches the game.
        assertTrue(logs("AppsFlyer").contains("ad_total {video_palcement=tripeaks-rewarded}"));
    }
}
