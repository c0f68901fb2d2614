/*
 * Tests SplashAd and SquareAd end to end against a local AdContentServer. setUp serves the config
 * and two PNGs read from the drawable resources, points the SDK at the server, clears the cached
 * config and initialises the SDK with a fresh activity whose content view is a FrameLayout
 * container. Each test registers its own /games/content answer. Every ad gets the listener from
 * listener, which appends callback names to calls, so a test can assert the exact order of loaded,
 * present, click, dismiss and failure reasons. tracked counts the events the server received by
 * name, and Wait.until polls for callbacks and tracking that other threads hand back to the main
 * looper.
 */
package com.xiaomi.ggsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.ggsdk.MiGlobalGameSdk;
import com.xiaomi.ggsdk.MiGlobalGameSdkTest;
import com.xiaomi.ggsdk.R;
import com.xiaomi.ggsdk.ad.ui.CountDownView;
import com.xiaomi.ggsdk.ad.ui.SquareAdView;
import com.xiaomi.ggsdk.ad.ui.SquareGroupAdView;

import example.adcontent.AdContentServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.internal.core.ad.AdConfigManager;
import sdk.internal.core.ad.model.AdConfig;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * The link carried by every content answer; a click must start an ACTION_VIEW intent with
     * exactly this data.
     */
    public static final String LINK = "https://game.example/offer";

    private AdContentServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> calls = new ArrayList<>();

    /** The server's answer to a content request: one ad of the type with the image groups (JSON arrays). */
    public static String content(int type, String imageGroups) {
        // For example, content(1, "[[\"u\"]]") yields
        // {"code":0,"data":{"type":1,"content_id":"c1","link":LINK,"image_groups":[["u"]]}}. In
        // these tests type 1 is shown as a splash, type 2 is refused by SplashAd, and type 3 is
        // shown as squares.
        return "{\"code\":0,\"data\":{\"type\":" + type + ",\"content_id\":\"c1\",\"link\":\"" + LINK
                + "\",\"image_groups\":" + imageGroups + "}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new AdContentServer();
        server.put("/games/config", MiGlobalGameSdkTest.CONFIG);
        // Real image bytes, so the ad views get a decodable drawable.
        server.put("/img/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/mi_gg_splash_logo.png")));
        server.put("/img/b.png", Files.readAllBytes(Paths.get("src/main/res/drawable/mi_gg_close.png")));
        System.setProperty("ggsdk.server", server.url());
        AdConfigManager.INSTANCE.config = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Init comes last, after the server property is set, so the sdk_initial event goes to this
        // server.
        MiGlobalGameSdk.init(activity, "secret");
    }

    @After
    public void tearDown() {
        // The flush happens before the server stops, as in MiGlobalGameSdkTest.
        Wait.untilTracked();
        server.stop();
        System.clearProperty("ggsdk.server");
    }

    private AdListener listener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onAdLoadFailed(String reason) {
                calls.add("failed: " + reason);
            }

            @Override
            public void onAdPresent() {
                calls.add("present");
            }

            @Override
            public void onAdDismiss() {
                calls.add("dismiss");
            }

            @Override
            public void onAdClick() {
                calls.add("click");
            }
        };
    }

    /**
     * Returns once either config callback has fired, without checking which; the ad tests that
     * follow rely on the config being loaded.
     */
    private void loadConfig() {
        AtomicReference<String> told = new AtomicReference<>();
        MiGlobalGameSdk.loadAdConfig(MiGlobalGameSdkTest.listener(told));
        Wait.until(() -> told.get() != null);
    }

    private long tracked(String event) {
        // Counts every received event with that name, so repeated shows or clicks are visible as
        // counts above 1.
        return server.events.stream().filter(e -> event.equals(e.get("event"))).count();
    }

    @Test
    public void loadAndShowShowsTheImageAndTracksShowAndClick() {
        // One image group holding one image.
        server.put("/games/content", content(1, "[[\"https://ad-content.example/img/a.png\"]]"));
        loadConfig();
        SplashAd splashAd = new SplashAd(activity, container, listener());
        splashAd.loadAndShow("splash");
        // present arrives only after loaded, which the exact list below checks.
        Wait.until(() -> calls.contains("present"));
        assertEquals(List.of("loaded", "present"), calls);
        // The image is set after present, so it is waited for separately.
        Wait.until(() -> splashAd.mSplashAdView.adImageView.getDrawable() != null);
        Wait.until(() -> tracked("ad_show") == 1);

        splashAd.mSplashAdView.adImageView.performClick();
        // A tap reports click and then dismisses the splash at once, before the countdown ends.
        assertEquals(List.of("loaded", "present", "click", "dismiss"), calls);
        Wait.until(() -> tracked("ad_click") == 1);
        // The countdown, run out after the tap, dismisses nothing again.
        CountDownView countDown = splashAd.mSplashAdView.countDownView;
        // The countdown is allowed to pass zero, then the looper is idled so any pending dismiss
        // would run; the unchanged list proves a dismissed splash is not dismissed again.
        Wait.until(() -> countDown.remainingSeconds < 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "present", "click", "dismiss"), calls);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());

        // Within the cache time the content and its image come from the cache.
        SplashAd again = new SplashAd(activity, container, listener());
        // A second SplashAd for the same placement, still within CONFIG's cache_time of 3600.
        again.loadAndShow("splash");
        Wait.until(() -> again.isReady());
        Wait.until(() -> tracked("ad_show") == 2);
        // One ad_request after two loads shows that the second load never asked the server, while
        // ad_show still counted twice.
        assertEquals(1, tracked("ad_request"));
    }

    @Test
    public void showAfterLoadShowsTheAd() {
        server.put("/games/content", content(1, "[[\"https://ad-content.example/img/a.png\"]]"));
        SplashAd splashAd = new SplashAd(activity, container, listener());
        splashAd.load("splash");
        Wait.until(() -> splashAd.isReady());
        // Once isReady, show attaches the view to the container and reports present synchronously,
        // so the list is checked without waiting.
        splashAd.show();
        assertEquals(List.of("loaded", "present"), calls);
        assertSame(container, splashAd.mSplashAdView.getParent());
        Wait.until(() -> tracked("ad_show") == 1);
    }

    @Test
    public void contentOfAnotherTypeFails() {
        // Type 2 is not a splash, so load fails with that reason and nothing is shown.
        server.put("/games/content", content(2, "[[\"https://ad-content.example/img/a.png\"]]"));
        new SplashAd(activity, container, listener()).load("splash");
        Wait.until(() -> !calls.isEmpty());
        assertEquals(List.of("failed: the data type is not splash ad"), calls);
    }

    @Test
    public void noAnswerWithinTwoSecondsTimesOutAndDismisses() throws Exception {
        // answerAfterTheTimeOut redirects ggsdk.server, so the init event must already have
        // reached the real server.
        Wait.until(() -> tracked("sdk_initial") == 1);
        // A port that takes the connection and answers only once the splash has timed out.
        try (ServerSocket late = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            answerAfterTheTimeOut(late);
            // Again, now with the image on disk.
            calls.clear();
            answerAfterTheTimeOut(late);
        }
    }

    private void answerAfterTheTimeOut(ServerSocket late) throws Exception {
        // Content requests now go to the silent socket.
        System.setProperty("ggsdk.server", "http://127.0.0.1:" + late.getLocalPort());
        SplashAd splashAd = new SplashAd(activity, container, listener());
        splashAd.loadAndShow("splash");
        // The logo view is up at once, while the ad is still unanswered.
        assertNotNull(splashAd.mSplashAdView.logoView);
        // Advances the main looper's clock by exactly the splash wait, so the timeout fires and
        // reports "time out" followed by dismiss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SPLASH_WAIT_TIME));
        assertEquals(List.of("failed: time out", "dismiss"), calls);

        // The late ad loads but is not shown over a splash that is gone.
        String body = content(1, "[[\"https://ad-content.example/img/a.png\"]]");
        // Accepts the queued request and restores the real server, so image and tracking requests
        // made after the reply go there.
        try (Socket client = late.accept()) {
            System.setProperty("ggsdk.server", server.url());
            // A hand-written HTTP/1.1 reply. body.length() counts chars, which equals the byte
            // count only because this body is ASCII; Connection: close ends the exchange.
            client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                    + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            Wait.until(() -> splashAd.isReady());
        }
        // The late load still reports loaded, but there is no present after the dismiss.
        assertEquals(List.of("failed: time out", "dismiss", "loaded"), calls);
        // No ad image view was built, because the splash was already gone.
        assertEquals(null, splashAd.mSplashAdView.adImageView);
    }

    @Test
    public void loadAndShowShowsBorderedSquaresAndTracksTheClick() {
        // Two image groups: the first holds two images and the second holds one.
        server.put("/games/content", content(3, "[[\"https://ad-content.example/img/a.png\",\"https://ad-content.example/img/b.png\"],[\"https://ad-content.example/img/b.png\"]]"));
        loadConfig();
        SquareAd squareAd = new SquareAd(activity, container, SquareAd.Style.BORDER_COLOR_BLUE, listener());
        squareAd.loadAndShow("square");
        Wait.until(() -> calls.contains("present"));
        assertEquals(List.of("loaded", "present"), calls);
        // The group view is the container's first child and holds one SquareAdView per image
        // group, hence 2 children, the first carrying both URLs.
        SquareGroupAdView group = (SquareGroupAdView) container.getChildAt(0);
        assertEquals(2, group.getChildCount());
        SquareAdView square = (SquareAdView) group.getChildAt(0);
        assertEquals(2, square.imageUrls.size());
        // Child 1 of a square is its border; BORDER_COLOR_BLUE selects the blue border drawable.
        ImageView border = (ImageView) square.getChildAt(1);
        assertEquals(R.drawable.mi_gg_square_ad_border_blue,
                shadowOf(border.getDrawable()).getCreatedFromResId());
        Wait.until(() -> tracked("ad_show") == 1);

        square.performClick();
        // Index 2 follows loaded and present; no dismiss is expected for squares.
        assertEquals("click", calls.get(2));
        Wait.until(() -> tracked("ad_click") == 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LINK, opened.getDataString());
    }

    @Test
    public void loadNeedsTheConfigAndAnEnabledOne() {
        SquareAd squareAd = new SquareAd(activity, container, SquareAd.Style.BORDER_COLOR_GRAY, listener());
        // Without any config, load throws synchronously instead of calling the listener.
        assertThrows(IllegalStateException.class, () -> squareAd.load("square"));
        // An empty JSON config has no ad_enable, and it counts as disabled: load reports the
        // failure synchronously, since the check below does not wait.
        AdConfigManager.INSTANCE.config = new AdConfig(new JSONObject());
        squareAd.load("square");
        assertEquals(List.of("failed: ad is disable"), calls);
    }
}
