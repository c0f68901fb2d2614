/*
 * Tests FirebaseManager's day-by-day login record, event logging and HTTP helpers under
 * Robolectric. setUp resets the static uid to 0 and initialises a new manager with a fresh
 * activity. login() splits the stored "login" string into its comma-separated fields, and
 * analytics() reads the messages logged under the FirebaseAnalytics tag. The HTTP tests start a
 * JDK HttpServer or HttpsServer on loopback whose echo handler returns the request body and keeps
 * a copy in received. A test can then compare both the reply and the exact bytes that were sent.
 */
package org.cocos2dx.javascript.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.cocos2dx.javascript.util.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {
    private Activity activity;
    private FirebaseManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // uid is static and would otherwise carry over from an earlier test.
        FirebaseManager.uid = 0;
        manager = new FirebaseManager();
        manager.init(activity);
    }

    private String[] login() {
        return manager.getString("login", "").split(",");
    }

    private static List<String> analytics() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Static, because echo is passed as a static method reference and runs on the server's thread.
     */
    private static byte[] received;

    private static void echo(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        received = body;
        // Declares a fixed length equal to the body size before writing, so the reply is exactly
        // the echoed bytes.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void loginDaysCountOncePerCalendarDay() {
        String[] first = login();
        assertEquals("1", first[3]);
        // On a first login, field 3 (days) is 1 and field 4 is 1 << 29 = 536870912.
        assertEquals(String.valueOf(1 << 29), first[4]);
        int uid = FirebaseManager.uid;
        assertEquals(uid, manager.getInt("uid", 0));

        // A second init on the same day keeps both the record and the uid unchanged.
        manager = new FirebaseManager();
        manager.init(activity);
        assertArrayEquals(first, login());
        assertEquals(uid, FirebaseManager.uid);

        // A first login two days ago, seen last then: today is day 2.
        Calendar day = Calendar.getInstance();
        // Field 0 holds a timestamp in milliseconds, which the test moves back two calendar days.
        day.setTime(new Date(Long.parseLong(first[0])));
        day.add(Calendar.DAY_OF_MONTH, -2);
        long firstDay = day.getTimeInMillis();
        // Writes a record whose first login and both later timestamps fall two days ago, with 1
        // day and bit 29 set.
        manager.setString("login", firstDay + "," + (firstDay + 1000) + "," + (firstDay + 1000) + ",1," + (1 << 29));
        manager = new FirebaseManager();
        manager.init(activity);
        assertEquals("2", login()[3]);
        // 671088640 is (1 << 29) + (1 << 27): bit 29 is set again today, and the earlier bit now
        // sits two places lower, matching the two days passed.
        assertEquals("671088640", login()[4]);
        assertEquals(uid, FirebaseManager.uid);
    }

    @Test
    public void logEventHandsItsPairsAndTheLoginDataToAnalytics() {
        // The second argument alternates key and value, giving level=3 and mode=a.
        manager.logEvent("level_up", "level,3,mode,a");
        String logged = analytics().get(0);
        assertTrue(logged, logged.startsWith("level_up Bundle"));
        // Besides the given pairs, the bundle carries the uid, the version, today's date as the
        // first date, Days=1 and Day30=536870912 (1 << 29) from the login record.
        for (String param : new String[] {"level=3", "mode=a", "uid=" + FirebaseManager.uid, "VERSION=1.0",
                "FirstDate=" + Utils.dateFormat(new Date(), true), "FirstTime=", "Days=1", "Day30=536870912"}) {
            assertTrue(logged, logged.contains(param));
        }
    }

    @Test
    public void sendLogSendsWhatItsTypeNames() {
        // The two calls differ only in their second argument: with 0 the log carries play and no
        // moves, with 1 it carries moves=12 and no play.
        manager.sendLog(1005, 0, 7, 1000L, 12, "a|b", true, "win", 65400);
        manager.sendLog(1005, 1, 7, 1000L, 12, "a|b", true, "win", 65400);
        String play = analytics().get(0);
        String moves = analytics().get(1);
        // The test expects level=5 from 1005 and keep=65 from 65400.
        for (String param : new String[] {"level=5", "play=1", "crash=7", "result=win", "keep=65", "items=a|b", "Days=1"}) {
            assertTrue(play, play.startsWith("game_log ") && play.contains(param));
        }
        assertFalse(play.contains("moves="));
        assertTrue(moves.contains("moves=12"));
        assertFalse(moves.contains("play="));
    }

    @Test
    public void httpRequestReturnsTheBodyOrNullWithADialog() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", FirebaseManagerTest::echo);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // A successful request returns the response body as a string.
            assertEquals("{\"a\":1}", manager.httpRequest(url, "{\"a\":1}"));
            // A body beyond ASCII goes as the UTF-8 that its header names.
            String name = "{\"name\":\"Zo\u00eb \u540d\"}";
            manager.httpRequest(url, name);
            // Compares the raw bytes the server received with the UTF-8 encoding of the string.
            assertArrayEquals(name.getBytes(StandardCharsets.UTF_8), received);
        } finally {
            server.stop(0);
        }
        // With the server stopped the request fails, returns null and shows an alert dialog.
        assertNull(manager.httpRequest(url, "{}"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void httpsRequestReturnsTheBodyAndRefusesPlainHttp() throws Exception {
        // The same PKCS12 store provides the server's key and the trust material, so the client
        // accepts the server's own certificate.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/loopback.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", FirebaseManagerTest::echo);
        server.start();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is global; the old one is saved above and restored in finally, so
        // later tests keep the usual trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            String address = "127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("hello", manager.httpsRequest("https://" + address, "hello"));
            assertNull(manager.httpsRequest("http://" + address, "hello"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            server.stop(0);
        }
    }
}
