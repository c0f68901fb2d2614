/*
 * Tests SDK start-up and ad-config loading against a local AdContentServer, whose URL reaches the
 * SDK through the ggsdk.server system property. setUp clears the static secret key and the cached
 * config on AdConfigManager.INSTANCE, so every test starts with an SDK that is not initialised.
 * Each test then drives the SDK and polls with Wait.until while the main looper runs. Results come
 * back through the listener built by listener, which puts "loaded" or the failure reason into an
 * AtomicReference.
 */
package com.xiaomi.ggsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import example.adcontent.AdContentServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.internal.core.ad.AdConfigManager;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class MiGlobalGameSdkTest {
    /**
     * A successful config answer with ads enabled and cache_time 3600; AdTest and AppActivityTest
     * reuse it.
     */
    public static final String CONFIG = "{\"code\":0,\"message\":\"ok\",\"data\":{\"ad_enable\":true,\"expire_hours\":24,\"cache_time\":3600}}";

    private AdContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new AdContentServer();
        // Set before any SDK call, so that every request and tracked event goes to this test's
        // server.
        System.setProperty("ggsdk.server", server.url());
        // The SDK keeps these values in static state, so without this reset a previous test's init
        // or loaded config would carry over.
        MiGlobalGameSdk.sSecretKey = null;
        AdConfigManager.INSTANCE.config = null;
    }

    @After
    public void tearDown() {
        // Tracked events are flushed before the server stops, so none of them reaches the next
        // test's server.
        Wait.untilTracked();
        server.stop();
        System.clearProperty("ggsdk.server");
    }

    @Test
    public void initTracksSdkInitialWithTheSecretKey() {
        // Before init there is no key, and asking for it throws.
        assertThrows(RuntimeException.class, MiGlobalGameSdk::getSecretKey);
        MiGlobalGameSdk.init(app, "secret", true);
        assertEquals("secret", MiGlobalGameSdk.getSecretKey());
        assertTrue(MiGlobalGameSdk.isDebug());
        // Tracking is sent off the calling thread, so the event has to be polled for.
        Wait.until(() -> !server.events.isEmpty());
        Map<String, String> event = server.events.get(0);
        assertEquals("sdk_initial", event.get("event"));
        assertEquals(app.getPackageName(), event.get("package_name"));
        assertEquals("secret", event.get("secret_key"));
    }

    @Test
    public void loadAdConfigKeepsAndSavesTheConfig() {
        server.put("/games/config", CONFIG);
        MiGlobalGameSdk.init(app, "secret");
        AtomicReference<String> told = new AtomicReference<>();
        MiGlobalGameSdk.loadAdConfig(listener(told));
        Wait.until(() -> told.get() != null);
        assertEquals("loaded", told.get());
        assertTrue(MiGlobalGameSdk.isAdConfigReady());
        assertTrue(MiGlobalGameSdk.isAdEnable());
        // The 3600 read back comes from CONFIG's cache_time, which shows the config was written to
        // preferences and not only kept in memory.
        assertEquals(3600, AdConfigManager.INSTANCE.loadSavedConfig().getCacheTime());
        long savedAt = AdConfigManager.INSTANCE.getPreferences().getLong("ad_config_create_at", 0);
        // The save timestamp must be within 10 seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() - savedAt) < 10000);
    }

    @Test
    public void aFailingServerLeavesNoConfigAndSaysWhy() {
        // No /games/config answer is registered here, so the server replies 404 and the listener
        // receives "HTTP 404".
        MiGlobalGameSdk.init(app, "secret");
        AtomicReference<String> told = new AtomicReference<>();
        MiGlobalGameSdk.loadAdConfig(listener(told));
        Wait.until(() -> told.get() != null);
        assertEquals("HTTP 404", told.get());
        assertFalse(MiGlobalGameSdk.isAdConfigReady());
        assertFalse(MiGlobalGameSdk.isAdEnable());
        assertEquals(null, AdConfigManager.INSTANCE.loadSavedConfig());

        // HTTP succeeds this time, but a non-zero code is still a failure, and its message becomes
        // the reason.
        server.put("/games/config", "{\"code\":403,\"message\":\"unknown secret key\"}");
        // Clears the old reason so that the wait below sees only the second answer.
        told.set(null);
        MiGlobalGameSdk.loadAdConfig(listener(told));
        Wait.until(() -> told.get() != null);
        assertEquals("unknown secret key", told.get());
        assertFalse(MiGlobalGameSdk.isAdConfigReady());
    }

    /**
     * Shared with AdTest and AppActivityTest, which wait on the same AtomicReference until either
     * callback has fired.
     */
    public static AdConfigListener listener(AtomicReference<String> told) {
        return new AdConfigListener() {
            @Override
            public void onAdConfigLoaded() {
                told.set("loaded");
            }

            @Override
            public void onAdConfigLoadFailed(String reason) {
                told.set(reason);
            }
        };
    }
}
