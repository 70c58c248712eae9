/*
 * Robolectric tests of the mine tab of MainActivity and of PrivacyActivity's pages, split by
 * Enclosed into two classes because they need different servers and shadows. Mine uses the shared
 * test server and JsWebView, a WebView shadow that appends each evaluateJavascript script to a
 * static string. That lets load() return the loaded URL followed by every script run once the page
 * finishes. Fallback sets the "zhaopian.server" property to a StubServer over an empty temp
 * directory, then stops it. page() builds PrivacyActivity with a type extra and waits until its
 * WebView has loaded some URL.
 */
package com.ixlarel.alsfw.zhaopian;

import static com.ixlarel.alsfw.zhaopian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.*;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ixlarel.alsfw.zhaopian.activity.*;
import com.ixlarel.alsfw.zhaopian.ad.AppConfig;
import com.ixlarel.alsfw.zhaopian.loginAndVip.ui.RegisterActivity;
import com.ixlarel.alsfw.zhaopian.manager.UserManager;
import java.nio.file.Files;
import org.junit.*;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

@RunWith(Enclosed.class)
public class MineTest {
    static WebView page(int type) {
        WebView w = Robolectric.buildActivity(PrivacyActivity.class, new Intent().putExtra("type", type)).setup().get()
                .findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(w).getLastLoadedUrl() != null);
        return w;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = Mine.JsWebView.class)
    public static class Mine {
        @Implements(WebView.class)
        public static class JsWebView extends ShadowWebView {
            /**
             * Reset to "" by load() before each page, so it holds only that page's scripts.
             */
            static String js;

            @Implementation
            protected void evaluateJavascript(String s, ValueCallback<String> c) {
                // Records the script instead of running it, keeping the order of calls.
                js += s;
            }
        }

        MainActivity main;
        RecyclerView rv;

        @BeforeClass
        public static void server() throws Exception {
            startServer();
        }

        @Before
        public void setUp() {
            // Each test starts with ads on and a freshly initialised UserManager; the tests expect
            // the logged-out state.
            AppConfig.closeAd = false;
            UserManager.getInstance().init();
            start();
        }

        /**
         * Also called mid-test to build a new MainActivity, which shows whether a choice outlived
         * the old one.
         */
        void start() {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            rv = main.findViewById(R.id.rvList);
        }

        Intent row(int i) {
            waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            return shadowOf(main).getNextStartedActivity();
        }

        static void register(Intent i, boolean vip) {
            // Checks class and fromVip in one assertion; the default !vip makes a missing extra
            // fail.
            assertEquals(RegisterActivity.class.getName() + vip, i.getComponent().getClassName() + i.getBooleanExtra("fromVip", !vip));
        }

        /**
         * The last loaded WebView, kept so a test can reach its activity through getContext().
         */
        static WebView web;

        static String load(Intent i) {
            assertEquals(PrivacyActivity.class.getName(), i.getComponent().getClassName());
            JsWebView.js = "";
            WebView w = web = page(i.getIntExtra("type", 0));
            // onPageFinished is called by hand so the page's scripts run and reach JsWebView.
            shadowOf(w).getWebViewClient().onPageFinished(w, "");
            // E.g. the asset URL followed by "setCompany('照片工作室')textModify('证件照')...".
            return shadowOf(w).getLastLoadedUrl() + JsWebView.js;
        }

        @Test // logged out, the name and the personal row open sign-in
        public void nameAndPersonalOpenRegister() {
            TextView name = main.findViewById(R.id.tvName);
            assertEquals("登录/注册", name.getText());
            name.performClick();
            register(shadowOf(main).getNextStartedActivity(), false);
            register(row(0), false);
        }

        @Test // the VIP button opens sign-in for VIP
        public void vipOpensRegisterForVip() {
            main.findViewById(R.id.ivVip).performClick();
            register(shadowOf(main).getNextStartedActivity(), true);
        }

        @Test // about shows the version
        public void aboutShowsVersion() throws Exception {
            AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, row(1)).setup().get();
            assertEquals("V1.5", ((TextView) a.findViewById(R.id.tv_version)).getText());
            backShowsAndCloses(a);
        }

        @Test // privacy loads the server's policy page, which defines each function called on it; back closes it
        public void privacyLoadsServerPage() throws Exception {
            String url = App.getInstance().getServerUrl() + "m/com.ixlarel.alsfw.zhaopian.html";
            String called = load(row(3));
            assertTrue(called.startsWith(url));
            String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
            // Splitting on "('...')" leaves the bare function names, e.g. "a('x')b('y')" gives "a"
            // and "b"; each must be defined in the page fetched from the server.
            for (String f : called.substring(url.length()).split("\\('[^']*'\\)")) {
                assertTrue(f, html.contains("function " + f + "("));
            }
            backShowsAndCloses((Activity) web.getContext());
        }

        @Test // agreement and purchase notice load their pages with app name and company filled
        public void agreementAndVipPages() {
            String js = ".*setCompany\\('照片工作室'\\)textModify\\('证件照'\\)";
            assertTrue(load(row(4)).matches("file:///android_asset/user_agreement.html" + js + "setNotice.*"));
            // The type 2 page is loaded with ads off; closeAd is set back at once so later tests
            // see ads on.
            AppConfig.closeAd = true;
            assertTrue(load(new Intent(main, PrivacyActivity.class).putExtra("type", 2))
                    .matches("file:///android_asset/vip.html" + js + "setVipContent\\('[^']*'\\)"));
            AppConfig.closeAd = false;
        }

        @Test // the notice row switches, says so and keeps the choice after a restart; it is gone while ads are off
        public void noticeSwitchesAndPersists() {
            // Passes 0 to 2 toggle in this activity and the toasts alternate 已关闭, 已开启, 已关闭; pass 3
            // first rebuilds MainActivity, and its 已开启 shows the third toggle's state survived.
            for (int k = 0; k < 4; k++) {
                if (k == 3) {
                    start();
                }
                row(5);
                assertEquals("个性化推荐" + (k % 2 == 0 ? "已关闭" : "已开启"), ShadowToast.getTextOfLatestToast());
            }
            // Building with ads off drops the notice row, leaving five rows; closeAd is restored
            // right after start().
            AppConfig.closeAd = true;
            start();
            AppConfig.closeAd = false;
            assertEquals(5, rv.getAdapter().getItemCount());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Fallback {
        static StubServer server;

        @BeforeClass
        public static void server() throws Exception {
            // Port 0 picks a free port; the empty temp directory serves no page.
            server = StubServer.start(0, Files.createTempDirectory("s").toFile());
            System.setProperty("zhaopian.server", "http://127.0.0.1:" + server.port() + "/");
        }

        @Test // privacy falls back to the bundled page on an error answer or a dead server, and hides its loading
        public void privacyFallsBackToBundledPage() {
            // The update clause stops the server after the first pass, so pass 0 sees an answer
            // without the page and pass 1 a dead server.
            for (int k = 0; k < 2; k++, server.stop()) {
                assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page(0)).getLastLoadedUrl());
                // The loading dialog must be gone once the fallback page is loaded.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }
}
