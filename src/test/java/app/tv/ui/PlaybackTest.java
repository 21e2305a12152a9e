/*
 * Drives playback through the WebBridge that MainActivity registers on its WebView, and checks
 * both the ExoPlayer state and the scripts sent to the page. The Page shadow replaces
 * evaluateJavascript so that every script is recorded in the shared scripts list instead of run,
 * letting tests read the page's side as strings. setUp starts StubServer, clears the list and
 * builds a fresh activity before each test. until pumps the main looper in 100 ms steps, because
 * player callbacks and page messages are delivered there.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.StubServer;
import com.milavan.tv.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Playback and the on-screen information, driven through the bridge that MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.Page.class)
public class PlaybackTest {
    /**
     * Base address of the test media; each play call appends a path to it.
     */
    static final String PORTAL = "https://media-portal.example";
    /**
     * Prefix of every player state script; tests append the quoted state and the closing paren,
     * e.g. PLAYER + "'paused')".
     */
    static final String PLAYER = "window.onNativePlayer&&onNativePlayer(";
    /**
     * Static so the shadow, which holds no reference to the test, can add to it; a copy-on-write
     * list can be read while scripts are being added.
     */
    static final List<String> scripts = new CopyOnWriteArrayList<>();

    /** Keeps the scripts that the app sends to the page. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    private MainActivity activity;
    private WebBridge bridge;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        scripts.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Looks the bridge up by the name MainActivity registered it under and casts it so tests
        // can call its methods directly.
        bridge = (WebBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
    }

    /** Runs the main looper (and the player's clock) until done, at most 150 s of player time. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // 1500 steps of 100 ms give the 150 s bound; the 10 ms real sleep gives other threads time
        // to progress between steps.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the bound.
        assertTrue(done.getAsBoolean());
    }

    private static String last() {
        // Throws if no script was sent yet, so callers use it only after a bridge call that
        // reports to the page.
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void playPauseSeekAndStopReachThePlayerAndThePage() throws Exception {
        bridge.fullscreen(true);
        bridge.seekControls(true);
        bridge.play(PORTAL + "/hls/vod.m3u8", "", false);
        ExoPlayer player = activity.player;
        // Waits for both the page message and the player itself, since either can come first.
        until(() -> scripts.contains(PLAYER + "'playing')") && player.isPlaying());
        // A position of 1500 ms shows the clock ran and data arrived, which the byte and sample
        // checks then confirm.
        until(() -> player.getCurrentPosition() >= 1500);
        assertTrue(activity.loadedBytes > 0 && !activity.loadSamples.isEmpty());
        bridge.pause();
        assertFalse(player.getPlayWhenReady());
        assertEquals(PLAYER + "'paused')", last());
        // watchTake returns the accumulated count and resets it, so a second call right after
        // gives 0.
        assertTrue(bridge.watchTake() >= 1);
        assertEquals(0, bridge.watchTake());
        bridge.resume();
        assertTrue(player.getPlayWhenReady());
        bridge.seekAbs(2000);
        assertEquals(2000, player.getCurrentPosition());
        // The play state change (seek to buffering) brings the progress row up to date.
        assertEquals(View.VISIBLE, activity.progressRow.getVisibility());
        // A position of 2000 ms formats as 0:02 against this stream's 6 s length.
        assertEquals("0:02 / 0:06", activity.clockView.getText().toString());
        bridge.setVolume(0.5f);
        assertEquals(0.5f, player.getVolume(), 0f);
        bridge.setSpeed(1.5f);
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        bridge.stop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(PLAYER + "'idle')", last());
    }

    @Test
    public void aStreamAnswered404IsRemountedSixTimesThenReportedByCodeName() throws Exception {
        // The diagnosis that the 2xxx error starts then finds no network and connects nowhere.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        // This playlist fails with a bad HTTP status; the stream is remounted six times before the
        // error reaches the page by its code name.
        bridge.play(PORTAL + "/hls/missing.m3u8", "", true);
        until(() -> scripts.contains(PLAYER + "'error:' + \"ERROR_CODE_IO_BAD_HTTP_STATUS\")"));
        assertEquals(6, activity.streamRetries);
        // Even after retries run out, the failure does not close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnplayableStreamIsReportedAtOnce() throws Exception {
        // A JSON file is no media container, so the error goes straight to the page with no retry.
        bridge.play(PORTAL + "/files/channels.json", "", false);
        until(() -> scripts.contains(PLAYER + "'error:' + \"ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED\")"));
        assertEquals(0, activity.streamRetries);
    }

    @Test
    public void aRedirectedStreamIsFollowedAndPlayedAsHls() throws Exception {
        // This address redirects; the current item then holds the redirect target, not the address
        // asked for.
        bridge.play(PORTAL + "/live/sport.ru", "", true);
        until(() -> activity.player != null && activity.player.isPlaying());
        assertEquals(PORTAL + "/hls/live.m3u8",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void theOnScreenInformationShows() throws Exception {
        bridge.fullscreen(true);
        bridge.playerTitle("Первый");
        assertEquals("Первый", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());
        bridge.playerSource("HD");
        assertEquals("HD", activity.infoView.getText().toString());
        bridge.zapInfo("5", "Первый", "");
        assertEquals(View.VISIBLE, activity.zapOverlay.getVisibility());
        // Child 1 of the zap overlay holds the name, and child 2 stays hidden when the third
        // argument is empty.
        assertEquals("Первый", ((TextView) activity.zapOverlay.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, activity.zapOverlay.getChildAt(2).getVisibility());
        bridge.banner("Привет");
        // The banner is the last child added to root.
        View banner = activity.root.getChildAt(activity.root.getChildCount() - 1);
        assertEquals("Привет", ((TextView) banner).getText().toString());
        bridge.speedLabel("1.5×");
        assertEquals("1.5×", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewBufferPresetBuildsTheNextStreamsPlayer() throws Exception {
        bridge.play(PORTAL + "/hls/vod.m3u8", "", false);
        ExoPlayer first = activity.player;
        // The preset takes effect at the next play, which builds a new player and attaches it to
        // playerView.
        bridge.setBufferPreset("low");
        assertEquals("low", bridge.getBufferPreset());
        bridge.play(PORTAL + "/hls/vod.m3u8", "", false);
        assertNotSame(first, activity.player);
        assertEquals(activity.player, activity.playerView.getPlayer());
    }

    @Test
    public void theAudioPlayerStartsTakesItsVolumeAndStops() throws Exception {
        bridge.audioPlay(PORTAL + "/hls/vod.m3u8");
        ExoPlayer audio = activity.audioPlayer;
        assertTrue(audio.getPlayWhenReady());
        bridge.audioVolume(3f);
        // A volume of 3 is clamped to 1 on the audio player.
        assertEquals(1f, audio.getVolume(), 0f);
        bridge.audioStop();
        // Stopping also drops the activity's reference to the audio player.
        assertNull(activity.audioPlayer);
    }
}
