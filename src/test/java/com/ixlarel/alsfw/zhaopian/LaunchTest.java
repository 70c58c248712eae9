/*
 * Robolectric tests of LauncherActivity's start-up: a config key stored in the "app_config"
 * preferences chooses the config answer, and the launcher then opens MainActivity, with or without
 * a splash in splash_container. Besides TestSupport.startServer, the class runs its own loopback
 * HttpServer. Its reply, the last request body and a hit count live in static fields, which own()
 * resets before pointing RxHttp at that server. own() must run before launch() so the launcher's
 * request reaches this server. rule() presets AppConfig and AdActivity statics to sentinels so
 * each assertion shows whether the answer changed them.
 */
package com.ixlarel.alsfw.zhaopian;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.ad.*;
import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The handler thread writes these and the test thread reads them. answer is the body to send,
     * with null meaning HTTP 500. asked is the last request body. hits counts requests since own()
     * last reset it.
     */
    static HttpServer own;
    static volatile String answer, asked;
    static volatile int hits;

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServer();
        // Port 0 lets the system choose a free loopback port; own() reads it back through
        // getAddress().
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", x -> {
            hits++;
            asked = new String(x.getRequestBody().readAllBytes(), UTF_8);
            // A null answer sends an empty body with status 500; otherwise the UTF-8 bytes go out
            // with 200, and the declared length matches the body.
            byte[] b = answer == null ? new byte[0] : answer.getBytes(UTF_8);
            x.sendResponseHeaders(answer == null ? 500 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        own.start();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0);
    }

    static LauncherActivity launch(String key) {
        // commit() stores the key before setup() runs the launcher; putString with null removes
        // the entry, so launch(null) leaves no stored key.
        prefs().edit().putString("config_key", key).commit();
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    static void toMain(Activity a) {
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
    }

    static FrameLayout splash(Activity a) {
        return a.findViewById(R.id.splash_container);
    }

    // Answers from this test's own server: the json, or HTTP 500 for null.
    static void own(String json) {
        // Lets tests write JSON with single quotes, so {'code':200} is sent as {"code":200}.
        answer = json == null ? null : json.replace('\'', '"');
        hits = 0;
        RxHttp.init(App.getInstance().getHttpClient(), "http://127.0.0.1:" + own.getAddress().getPort() + "/");
    }

    // Config that closes ads goes to MainActivity without a splash.
    @Test
    public void adsOffGoesStraightToMain() {
        LauncherActivity a = launch("ads_off");
        toMain(a);
        assertEquals(0, splash(a).getChildCount());
    }

    // Ads on: the splash shows in splash_container and its close opens MainActivity.
    @Test
    public void adsOnShowsSplashThenMain() {
        LauncherActivity a = launch("ads_on");
        // The splash view is attached only after setup returns, so the test polls for it.
        TestSupport.waitUntil(() -> splash(a).getChildCount() > 0);
        assertEquals(View.VISIBLE, splash(a).getVisibility());
        // Nothing may be started while the splash is up; MainActivity comes only after it closes.
        assertNull(shadowOf(a).getNextStartedActivity());
        toMain(a);
    }

    // Config by the package key stores the app name and channel entries.
    @Test
    public void packageKeyStoresAppConfig() {
        own("{'code':200,'closeAd':1,'obj':{'appName':'A','huawei':'h','vivo':'v','xiaomi':'x','oppo':'o'}}");
        toMain(launch(null));
        // With no stored key the request body carries the package name as the key.
        assertEquals("key=com.ixlarel.alsfw.zhaopian", asked);
        // getAll() holds exactly these five entries: the null key left no config_key behind.
        assertEquals(Map.of("appName", "A", "huawei", "h", "vivo", "v", "xiaomi", "x", "oppo", "o"), prefs().getAll());
    }

    // Server down: three tries by the package key and by a stored key, then MainActivity all the same.
    @Test
    public void serverDownTriesThreeTimes() {
        // One pass with no stored key (package key) and one with the stored key "k".
        for (String key : new String[]{null, "k"}) {
            own(null);
            toMain(launch(key));
            assertEquals(3, hits);
        }
    }

    // closeAd/vacation rules of the config answer (channel huawei).
    @Test
    public void configAnswerRules() {
        // Each row gives the stored key, the answer, and the expected closeAd, vacation and
        // guanggaoTime; a code of 500 closes ads and leaves the sentinels 9 and 7 untouched.
        rule("k", "{'code':500,'closeAd':1}", true, 9, 7);
        rule("k", "{'code':200,'closeAd':0}", false, 9, 7);
        rule("k", "{'code':200,'closeAd':0,'vacation':5,'obj':{'status':'0','huawei':'1.5'}}", true, 0, 120000);
        rule("k", "{'code':200,'closeAd':-1,'vacation':1,'obj':{'huawei':'1.5'}}", true, 1, 60000);
        rule("k", "{'code':200,'closeAd':-1,'vacation':5,'obj':{'huawei':'1.0'}}", false, 5, 7);
        rule(null, "{'code':200,'closeAd':0,'vacation':2,'obj':{'status':'0'}}", false, 0, 120000);
        // An empty splash_code_id is stored first, and the next answer, though its closeAd is 0,
        // must leave ads closed with vacation 2 and time 30000.
        prefs().edit().putString("splash_code_id", "").commit();
        rule("k", "{'code':200,'closeAd':0,'vacation':2,'obj':{}}", true, 2, 30000);
        // The last request, made with "k" stored, still sent the package name.
        assertEquals("key=com.ixlarel.alsfw.zhaopian", asked);
    }

    static void rule(String key, String json, boolean close, int vacation, long time) {
        // closeAd starts opposite to the expected value, and vacation and guanggaoTime start at 9
        // and 7, so an answer that changes nothing fails unless the row expects exactly that.
        AppConfig.closeAd = !close;
        AppConfig.vacation = 9;
        AdActivity.guanggaoTime = 7;
        own(json);
        toMain(launch(key));
        assertEquals(close, AppConfig.closeAd);
        assertEquals(vacation, AppConfig.vacation);
        assertEquals(time, AdActivity.guanggaoTime);
    }
}
