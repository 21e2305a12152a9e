/*
 * Drives the bridge's cast methods against separate device processes. Each test waits until
 * castDevices lists a device of the wanted protocol, connects to and controls it, and waits for
 * the line the device prints for each command. It then polls castState until the state shows the
 * expected result. Device lines are cleared and resolve permits drained before each activity is
 * built, so matches come only from the current test; tearDown disconnects and stops discovery.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.LoopbackNsd;
import app.StubDevices;

import com.milavan.tv.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Cast and DLNA through the bridge against the device stand-ins; SSDP goes to 127.0.0.1, NSD to LoopbackNsd. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackNsd.class)
public class CastTest {
    /**
     * Device output is checked for the file names of these two, vod.m3u8 and live.m3u8.
     */
    static final String URL = "https://media-portal.example/hls/vod.m3u8", LIVE = "https://media-portal.example/hls/live.m3u8";
    MainActivity activity;
    WebBridge bridge;

    @Before
    public void setUp() throws Exception {
        StubDevices.start();
        // start runs only once per JVM, so lines left by earlier tests are dropped here.
        StubDevices.clear();
        System.setProperty("ssdp.address", "127.0.0.1");
        // Permits left over from earlier tests would let tryAcquire in lostReceiverLeavesTheList
        // pass early.
        LoopbackNsd.resolved.drainPermits();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from the shadow under BRIDGE_NAME and cast to WebBridge.
        bridge = (WebBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
        bridge.castStart();
    }

    @After
    public void tearDown() {
        bridge.castDisconnect();
        bridge.castStopDiscovery();
    }

    @Test
    public void dlnaRendererIsFoundPlayedControlledAndStopped() throws Exception {
        String id = device("dlna", true);
        bridge.castConnect(id, URL, "Title", "", false, "");
        // The line must contain every part; the first command gets a longer wait than the ones
        // after it.
        assertNotNull(StubDevices.await(8000, "dlna: SetAVTransportURI", "vod.m3u8", "title=Title"));
        assertNotNull(StubDevices.await(3000, "dlna: Play"));
        state(s -> s.optString("state").equals("casting"));
        control("dlna: Pause", "dlna: Seek", "Target=0:00:30", "dlna: SetVolume", "DesiredVolume=40");
        bridge.castLoad(LIVE, "Live", "", true);
        assertNotNull(StubDevices.await(3000, "dlna: SetAVTransportURI", "live.m3u8", "title=Live"));
        state(s -> s.optString("state").equals("casting") && s.optString("title").equals("Live"));
        bridge.castDisconnect();
        assertNotNull(StubDevices.await(3000, "dlna: Stop"));
        // After disconnect the state is exactly this object, with no title or position left.
        assertEquals("{\"state\":\"idle\"}", bridge.castState());
    }

    @Test
    public void castReceiverIsFoundLoadedControlledAndStopped() throws Exception {
        String id = device("cast", true);
        bridge.castConnect(id, URL, "Title", "", false, "");
        assertNotNull(StubDevices.await(8000, "cast: LAUNCH"));
        assertNotNull(StubDevices.await(3000, "cast: LOAD", "vod.m3u8", "\"title\":\"Title\"", "BUFFERED"));
        state(s -> s.optString("state").equals("casting"));
        control("cast: PAUSE", "cast: SEEK", "\"currentTime\":30", "cast: SET_VOLUME", "\"level\":0.4");
        // The true flag shows up as LIVE in the receiver's LOAD, against BUFFERED for the earlier
        // load made with false.
        bridge.castLoad(LIVE, "Live", "", true);
        assertNotNull(StubDevices.await(3000, "cast: LOAD", "live.m3u8", "\"title\":\"Live\"", "LIVE"));
        state(s -> s.optString("state").equals("casting") && s.optString("title").equals("Live"));
        bridge.castDisconnect();
        assertNotNull(StubDevices.await(3000, "cast: STOP"));
        assertEquals("{\"state\":\"idle\"}", bridge.castState());
    }

    /** castConnectAt: the renderer is sent a Seek to the start position once it plays; the receiver's LOAD carries it. */
    @Test
    public void startPositionReachesRendererAndReceiver() throws Exception {
        bridge.castConnectAt(device("dlna", true), URL, "Title", "", false, "", 125);
        // 125 s is sent as 0:02:05 (2 × 60 + 5).
        assertNotNull(StubDevices.await(8000, "dlna: Seek", "Target=0:02:05"));
        bridge.castConnectAt(device("cast", true), URL, "Title", "", false, "", 125);
        // The receiver gets the position as the same number of seconds.
        assertNotNull(StubDevices.await(8000, "cast: LOAD", "\"currentTime\":125"));
    }

    /** A receiver whose service is lost leaves the list, and connecting to its id then does nothing. */
    @Test
    public void lostReceiverLeavesTheList() throws Exception {
        String id = device("cast", true);
        // Waits up to 10 s for a finished onServiceResolved before the loss is reported.
        assertTrue(LoopbackNsd.resolved.tryAcquire(10, TimeUnit.SECONDS));
        NsdManager nsd = (NsdManager) activity.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        LoopbackNsd shadow = Shadow.extract(nsd);
        NsdServiceInfo lost = new NsdServiceInfo();
        // The lost service's name is the id with the prefix the test expects the found service to
        // carry.
        lost.setServiceName("StandIn-" + id);
        lost.setServiceType("_googlecast._tcp");
        // LoopbackNsd kept this listener through its superclass; calling onServiceLost here plays
        // the receiver dropping off the network.
        shadow.getDiscoveryListeners("_googlecast._tcp").get(0).onServiceLost(lost);
        // A single look, with no waiting for the device.
        assertEquals(null, device("cast", false));
        bridge.castConnect(id, URL, "Title", "", false, "");
        // Connecting to the removed id leaves the state idle.
        assertEquals("{\"state\":\"idle\"}", bridge.castState());
    }

    /** Pause, seek to 30 s and volume 0.4 reach the device; castState then reports what the device reports back. */
    private void control(String pause, String seek, String seekArg, String volume, String volumeArg) throws Exception {
        bridge.castPause(true);
        assertNotNull(StubDevices.await(3000, pause));
        bridge.castSeek(30);
        assertNotNull(StubDevices.await(3000, seek, seekArg));
        bridge.castVolume(0.4);
        assertNotNull(StubDevices.await(3000, volume, volumeArg));
        // The doubles are compared exactly, so the device must report back 30 and 0.4.
        JSONObject s = state(o -> o.optString("state").equals("paused") && o.optDouble("pos") == 30 && o.optDouble("volume") == 0.4);
        assertEquals("Title", s.getString("title"));
        // 600 is the duration the device reports, and the title comes back unchanged.
        assertEquals(600, s.getDouble("dur"), 0);
    }

    /** The id of the first device of that protocol that castDevices lists, waiting for it if asked. */
    private String device(String proto, boolean wait) throws Exception {
        // With wait, up to 100 tries 100 ms apart, about 10 s; without it, one try. The sleep sits
        // in the update part, so it also runs once after that single try.
        for (int i = 0; i < (wait ? 100 : 1); i++, Thread.sleep(100)) {
            JSONArray list = new JSONArray(bridge.castDevices());
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getString("proto").equals(proto)) {
                    return list.getJSONObject(j).getString("id");
                }
            }
        }
        // Only a waiting call fails; otherwise null means there is no such device.
        if (wait) {
            throw new AssertionError("castDevices lists no " + proto + " device: " + bridge.castDevices());
        }
        return null;
    }

    private JSONObject state(Predicate<JSONObject> wanted) throws Exception {
        JSONObject s = null;
        // Polls for about 8 s; the last state read goes into the failure message.
        for (int i = 0; i < 80; i++, Thread.sleep(100)) {
            s = new JSONObject(bridge.castState());
            if (wanted.test(s)) {
                return s;
            }
        }
        throw new AssertionError("castState stayed " + s);
    }
}
