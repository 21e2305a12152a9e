/*
 * Tests the connection diagnosis that names why a stream is not playing, and the dialog that
 * reports it. The reason checks call NetworkDiagnostics.diagnose directly against the stub server.
 * The "netcheck.hosts" property sets which hosts the internet check contacts. The dispatch test
 * feeds results straight to DispatchTask to see how the open dialog and player recovery react.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.StubServer;
import app.events.DispatchTask;

import com.milavan.tv.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class NetworkDiagnosisTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The stand-in on this machine answers in place of the public resolvers.
        System.setProperty("netcheck.hosts", "127.0.0.1");
        activity = Page.start();
    }

    /** The stream's server does not answer: the stall watchdog diagnoses it and the dialog names the reason. */
    @Test
    public void aStalledStreamOpensTheConnectionProblemDialog() throws Exception {
        // The stream's server gets no answer. Stepping the clock 500 ms a pass lets the stall
        // watchdog fire and open the dialog.
        Page.bridge(activity).play("https://media-portal.example:8443/hls/live.m3u8", "", true);
        Page.await(500, () -> Page.dialogWith("Сервер телеканалов не отвечает") != null);
        assertNotNull(Page.dialogWith("Проверить ещё раз"));
    }

    @Test
    public void reasonsInTheirOrder() {
        // The cases give the reasons in order. An unknown host gives provider_dns. The http
        // address gives provider_down, and the https one, reachable but with no working stream,
        // gives stream. The nonzero numeric arguments give slow, and unreachable check hosts give
        // no_internet even for the working address.
        assertEquals("provider_dns", diagnose("https://nowhere.example/live.m3u8"));
        assertEquals("provider_down", diagnose("http://media-portal.example/hls/live.m3u8"));
        assertEquals("stream", diagnose("https://media-portal.example/hls/live.m3u8"));
        assertEquals("slow", NetworkDiagnostics.diagnose(activity, "https://media-portal.example/x", 2_900_000, 4_000_000, false).reason);
        // With the check hosts moved to two other addresses, no_internet outranks the provider
        // result.
        System.setProperty("netcheck.hosts", "127.0.0.2,127.0.0.3");
        assertEquals("no_internet", diagnose("https://media-portal.example/hls/live.m3u8"));
    }

    @Test
    public void theDialogWaitsWhileTheNetworkIsDownAndKicksRecoveryOtherwise() {
        activity.createPlayer();
        // With a player created and recovery marked in progress, no_internet keeps the dialog
        // waiting for the network. A stream result asks the page to resurface and rewrites the
        // same dialog for attempt 2.
        activity.recovering = true;
        new DispatchTask(activity, new DiagnosisResult("no_internet", "Нет интернета", "", List.of("a")), 1).run();
        assertNotNull(Page.dialogWith("Жду, пока связь появится. Проверяю каждые несколько секунд…"));
        new DispatchTask(activity, new DiagnosisResult("stream", "Канал не отдаёт картинку", "", List.of("a")), 2).run();
        assertTrue(Page.sent("onNativePlayer('resurface')"));
        // The open dialog is updated in place.
        assertNotNull(Page.dialogWith("Пробую восстановить связь сам… попытка 2"));
        assertNotNull(Page.dialogWith("Канал не отдаёт картинку"));
    }

    private String diagnose(String url) {
        return NetworkDiagnostics.diagnose(activity, url, 0, 0, false).reason;
    }
}
