/*
 * Tests the page-facing settings and life-cycle calls of the bridge. These cover key-value storage
 * across recreation, starting at boot, screen keep-awake, skin and theme colours, device info,
 * splash, reload and exit, main-frame error retries, renderer crash recovery, device registration
 * for a blocked page, Back handling and the auxiliary HUD page. start, bridge, idle, log and
 * PORTAL come from the base class. log holds the page loads (as "load: " lines) and the scripts
 * the tests look for.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.SilenceMediaSource;

import app.StubServer;

import com.milavan.tv.BootReceiver;
import com.milavan.tv.MainActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: page storage, settings, device info and the web view's life cycle, through the bridge MainActivity registered. */
public class PageSettingsTest extends ActivityTestBase {

    @Test
    public void storageKeepsValuesAcrossARestart() {
        // Built directly so that recreate can be called on this controller.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WebBridge page = bridge(c.get());
        page.put("a", "1");
        // A key with path-like segments is kept as its own key and read back unchanged after
        // recreation.
        page.put("x/../y", "2");
        assertEquals("1", page.get("a"));
        // recreate rebuilds the activity, so the bridge is fetched again from the new web view;
        // stored values survive it.
        c.recreate();
        page = bridge(c.get());
        assertEquals("1", page.get("a"));
        assertEquals("2", page.get("x/../y"));
        page.remove("a");
        // A removed key reads back as an empty string, not null.
        assertEquals("", page.get("a"));
    }

    @Test
    public void autoStartOpensTheOverlayScreenAndStartsTheAppAtBoot() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        // Turning auto-start on opens the system overlay permission screen for the app's own
        // package.
        page.autoStartSet(true);
        assertTrue(page.autoStartGet());
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals(Uri.parse("package:com.milavan.tv"), settings.getData());
        // A boot broadcast while auto-start is on starts MainActivity from the application
        // context.
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), boot.getComponent().getClassName());
        page.autoStartSet(false);
        assertFalse(page.autoStartGet());
        // Turning auto-start off opens no further settings screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void keepAwakeAndKeepScreenHoldTheScreenOn() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        // keepAwakeSet(5) reads back as 2, and mode 2 alone does not keep the screen on. Mode 1
        // does, and under mode 0 keepScreen decides.
        page.keepAwakeSet(5);
        assertEquals(2, page.keepAwakeGet());
        assertFalse(keptOn(a));
        page.keepAwakeSet(1);
        assertTrue(keptOn(a));
        page.keepAwakeSet(0);
        page.keepScreen(true);
        assertTrue(keptOn(a));
        page.keepScreen(false);
        assertFalse(keptOn(a));
        play(a);
        // Once playback runs, mode 2 also keeps the screen on.
        page.keepAwakeSet(2);
        // Playback keeps it on in every mode, as MainActivityTask 6 does.
        assertTrue(keptOn(a));
    }

    private static boolean keptOn(MainActivity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void play(MainActivity a) {
        ExoPlayer p = a.getPlayer();
        // 600 s of silence (the duration is in microseconds) gives real playback without network.
        // idle(100) lets the player start.
        p.setMediaSource(new SilenceMediaSource(600_000_000L));
        p.prepare();
        p.setPlayWhenReady(true);
        idle(100);
    }

    @Test
    public void skinColoursTheDialogsAndComesBackAtStart() {
        try {
            MainActivity a = start(false);
            // The skin's accent colour shows as the first gradient colour of a dialog button, with
            // full alpha added.
            bridge(a).setSkin("{\"accentColor\":\"#00C853\"}");
            bridge(a).kidsDialog("Маша", false);
            assertEquals(0xFF00C853, ((GradientDrawable) view("Показать ребёнку").getBackground()).getColors()[0]);
            // Resetting the in-memory skin and starting again shows that the accent saved by
            // setSkin is restored at start.
            AppUtils.applySkin("{}");
            a = start(false);
            assertEquals(0xFF00C853, AppUtils.accentColor);
            // Malformed skin JSON leaves the current accent unchanged.
            bridge(a).setSkin("{broken");
            assertEquals(0xFF00C853, AppUtils.accentColor);
        } finally {
            // accentColor is static, so it is reset here to keep it from carrying into other
            // tests.
            AppUtils.applySkin("{}");
        }
    }

    @Test
    public void themeColoursTheBarsAndQuietModeCoversThePlayer() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        // A valid hex colour sets the status bar with full alpha, and an unparsable one leaves it
        // as it was.
        page.setTheme("#123456", true);
        assertEquals(0xFF123456, a.getWindow().getStatusBarColor());
        page.setTheme("no colour", false);
        assertEquals(0xFF123456, a.getWindow().getStatusBarColor());
        // Quiet mode shows the saver overlay and loads the HUD page; turning it off hides the
        // overlay again.
        page.quietMode(true);
        assertEquals(View.VISIBLE, a.saverOverlay.getVisibility());
        assertTrue(log.contains("load: https://media-portal.example/tv/hud.html"));
        page.quietMode(false);
        assertEquals(View.GONE, a.saverOverlay.getVisibility());
    }

    @Test
    public void infoDescribesTheAppAndTheDevice() throws Exception {
        MainActivity a = start(false);
        // Set after the activity started, yet info reports it, so the id is read when info is
        // called.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        JSONObject info = new JSONObject(bridge(a).info());
        assertEquals("tv", info.getString("app"));
        assertEquals("1.0 (1)", info.getString("version"));
        assertEquals(35, info.getInt("sdk"));
        assertEquals("dev9", info.getString("deviceId"));
        assertEquals("phone", info.getString("kind"));
        assertTrue(bridge(a).catNews());
    }

    @Test
    public void splashReloadAndExit() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        a.showOfflinePage();
        // splashDone hides the offline clock that showOfflinePage brought up.
        page.splashDone();
        assertEquals(View.GONE, a.offlineClock.getVisibility());
        log.clear();
        page.reload();
        assertTrue(log.contains(PORTAL));
        page.exitApp();
        // exitApp first asks the page to save its state, and the activity finishes only after a
        // delay, within 250 ms here.
        assertTrue(log.contains("try{saveLast()}catch(e){}"));
        assertFalse(a.isFinishing());
        idle(250);
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainFrameErrorsRetryThreeTimesThenTheOfflinePageStays() {
        MainActivity a = start(false);
        // The first load comes from the registration worker; the retries are counted after it.
        for (int i = 0; i < 400 && !log.contains(PORTAL); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // A sub-resource error does not start a retry; only main-frame errors do.
        client.onReceivedError(a.webView, request(false), error());
        for (int i = 0; i < 3; i++) {
            log.clear();
            client.onReceivedError(a.webView, request(true), error());
            // Each main-frame error reloads after a pause: nothing has loaded at 2.4 s, and the
            // portal has by 2.6 s. This holds for three errors, and the fourth leaves the offline
            // page showing.
            idle(2400);
            assertFalse(log.contains(PORTAL));
            idle(200);
            assertTrue(log.contains(PORTAL));
        }
        client.onReceivedError(a.webView, request(true), error());
        idle(1000);
        assertEquals(View.VISIBLE, a.offlineClock.getVisibility());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            // Only isForMainFrame differs between the requests the tests build.
            public Uri getUrl() { return Uri.parse("https://media-portal.example/tv/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            // Every injected error reports a refused connection.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    @Test
    public void aRendererCrashRecreatesTheActivityOncePer8Seconds() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        // A crash 5 s after the previous one is still handled (true) but does not recreate the
        // activity. At 8001 ms the next crash does.
        a.lastRenderCrashMillis = SystemClock.elapsedRealtime() - 5000;
        assertTrue(client.onRenderProcessGone(a.webView, crash));
        idle(0);
        assertFalse(a.isDestroyed());
        a.lastRenderCrashMillis = SystemClock.elapsedRealtime() - 8001;
        assertTrue(client.onRenderProcessGone(a.webView, crash));
        idle(0);
        assertTrue(a.isDestroyed());
        // The controller now holds the recreated activity, which has registered its own bridge.
        assertNotNull(bridge(c.get()));
    }

    @Test
    public void aBlockedPageRegistersTheDeviceWithTheBackendAndReloads() throws Exception {
        StubServer.start();
        MainActivity a = start(false);
        waitFor(PORTAL);
        // With this device id the stub portal serves a page marked as blocked.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-blocked-9");
        assertTrue(portalFor("dev-blocked-9").contains("ktv-blocked"));
        log.clear();
        // When the page finishes, the app probes for the blocked meta tag. Answering "1" makes it
        // register the device and reload, after which the portal no longer marks the page as
        // blocked.
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "https://media-portal.example/tv/");
        assertEquals("document.querySelector('meta[name=ktv-blocked]')?1:0", shadowOf(a.webView).getLastEvaluatedJavascript());
        shadowOf(a.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        waitFor(PORTAL);
        assertFalse(portalFor("dev-blocked-9").contains("ktv-blocked"));
    }

    private static void waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 400 && !log.contains(line); i++) {
            Thread.sleep(25);
            idle(0);
        }
        assertTrue(line, log.contains(line));
    }

    private static String portalFor(String device) throws Exception {
        // Reads the portal page as the stub serves it for a given device id.
        try (var in = new URL("https://media-portal.example/tv/?device=" + device).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void backAsksThePageThenFallsBack() {
        MainActivity phone = start(false);
        // Back first asks the page's handler. "1" means the page handled it, and no toast appears.
        // "0" shows the press-again toast, and the next Back finishes the activity after a delay.
        phone.onBackPressed();
        assertTrue(shadowOf(phone.webView).getLastEvaluatedJavascript().contains("window.__kBack()"));
        shadowOf(phone.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertNull(ShadowToast.getLatestToast());
        phone.onBackPressed();
        shadowOf(phone.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals("Нажмите «Назад» дважды, чтобы выйти", ShadowToast.getTextOfLatestToast());
        phone.onBackPressed();
        idle(250);
        assertTrue(phone.isFinishing());

        MainActivity tv = start(true);
        play(tv);
        // On a TV in fullscreen playback, Back stops the player, leaves fullscreen and asks the
        // page to stop play. If that throws, the script resets the page's state instead.
        bridge(tv).fullscreen(true);
        tv.onBackPressed();
        idle(1600);
        assertEquals(Player.STATE_IDLE, tv.player.getPlaybackState());
        assertFalse(tv.fullscreen);
        assertTrue(log.contains("try{stopPlay()}catch(e){try{S.now=null;S.fs=false;render()}catch(e2){}}"));
    }

    @Test
    public void theAuxPageGetsHudNameAndBadge() {
        MainActivity a = start(false);
        WebBridge page = bridge(a);
        // The HUD data, name and badge are sent before the aux page loads, and they are delivered
        // once it finishes loading.
        page.saverHud("{\"t\":\"22:00\"}");
        page.sleepName("Маша");
        page.saverBadge("rec");
        page.sleepPrepare();
        WebView aux = a.auxWebView;
        assertTrue(log.contains("load: https://media-portal.example/tv/hud.html"));
        shadowOf(aux).getWebViewClient().onPageFinished(aux, "https://media-portal.example/tv/hud.html");
        assertTrue(log.contains("window.hud({\"t\":\"22:00\"})"));
        assertTrue(log.contains("window.nm(\"Маша\")"));
        assertTrue(log.contains("window.badge&&badge(\"rec\")"));
        idle(150);
        // After a short wait the aux view shows. sleepRelease detaches it from its parent and
        // drops the activity's reference.
        assertEquals(View.VISIBLE, aux.getVisibility());
        page.sleepRelease();
        assertNull(a.auxWebView);
        assertNull(aux.getParent());
    }
}
