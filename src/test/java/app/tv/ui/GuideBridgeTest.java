/*
 * Tests the programme guide and the fetch proxy the page calls through the bridge. The guide side
 * covers loading from one or more source files; per-channel day, now-playing, search, cover and
 * alias queries; and merging slices of channels into a loaded guide. The proxy side covers
 * fetching playlists, JSON and selected fields. Each test starts the stub server, clears the
 * recorded scripts, builds MainActivity and then calls a bridge method with a request id. Answers
 * come back as page calls of the form fn(id, result). The PageWebView shadow records them in the
 * shared scripts list, and reply takes each one out as it is consumed.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.StubServer;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The guide (download, queries, slices) and the fetch proxy, called through the bridge MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuideBridgeTest.PageWebView.class)
public class GuideBridgeTest {
    /**
     * Base address of the files the stub server serves. Names containing "missing" are absent
     * there, and requests for them fail with FileNotFoundException.
     */
    static final String FILES = "https://media-portal.example/files/";
    /**
     * Every access locks on the list itself, since reply removes entries while the app may still
     * be adding them.
     */
    static final List<String> scripts = new ArrayList<>();

    /** Keeps every script the app sends to the page. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Unlike Page, this override does not call the superclass, so callbacks passed with a
         * script are never invoked; the recorded text is all the tests see.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
        }
    }

    MainActivity activity;
    WebBridge bridge;

    @Before
    public void start() throws Exception {
        StubServer.start();
        scripts.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the object MainActivity registered under BRIDGE_NAME, so calls take the same
        // path the page's own calls take.
        bridge = (WebBridge) shadowOf(activity.webView).getJavascriptInterface(MainActivity.BRIDGE_NAME);
    }

    /** Waits for the page callback `fn(id, r)` and returns r. */
    static JSONObject reply(String fn, String id) throws Exception {
        // Builds the exact prefix the app emits. For fn "onNativeEpg" and id "g1" it is
        // window.onNativeEpg&&onNativeEpg("g1", and the rest, up to the closing parenthesis, is
        // the JSON result.
        String head = "window." + fn + "&&" + fn + "(" + JSONObject.quote(id) + ", ";
        // Up to 1200 passes of 25 ms, about 30 s. Each pass first runs pending main-looper tasks
        // so posted callbacks get evaluated.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (scripts) {
                for (String s : scripts) {
                    if (s.startsWith(head)) {
                        // Removing the matched script lets a second reply for the same id find the
                        // next answer, which the cached-then-loaded check depends on. Returning
                        // right after the removal means the for-each iterator is not used after
                        // the list changed.
                        scripts.remove(s);
                        return new JSONObject(s.substring(head.length(), s.length() - 1));
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + fn + " for " + id + " in " + scripts);
    }

    @Test
    public void guideDownloadAnswersTheQueriesAndIsReadBackFromDisk() throws Exception {
        // Channel ids are passed in mixed case ("ONE.ru") and later queried as "One.Ru" and
        // "one.ru" with the same result, so ids are matched without regard to case.
        bridge.epgLoad("g1", "[\"" + FILES + "guide.xml.gz\"]", "", "[\"ONE.ru\",\"sport.ru\"]", true);
        JSONObject r = reply("onNativeEpg", "g1");
        assertTrue(r.toString(), r.getBoolean("ok"));
        JSONArray day = new JSONArray(bridge.epgDay("g1", "One.Ru"));
        // The load reports n, the number of entries kept. It must equal the two requested
        // channels' day lists combined, and an unrequested channel gets none.
        assertEquals(day.length() + new JSONArray(bridge.epgDay("g1", "sport.ru")).length(), r.getInt("n"));
        assertEquals(0, new JSONArray(bridge.epgDay("g1", "kino.ru")).length());
        long now = System.currentTimeMillis();
        JSONObject onAir = new JSONObject(bridge.epgNow("g1")).getJSONObject("one.ru");
        // epgNow is keyed by lower-case id. The entry on air starts (s) at or before now and ends
        // (e) after it, and its ns equals e.
        assertTrue(onAir.getLong("s") <= now && now < onAir.getLong("e"));
        assertEquals(onAir.getLong("e"), onAir.getLong("ns"));
        String title = onAir.getString("t");
        // Search ignores surrounding spaces and case: three letters of the current title,
        // upper-cased and padded, still hit, with m equal to 1 on the first hit. A one-letter
        // query returns an empty array.
        JSONArray hits = new JSONArray(bridge.epgSearch("g1", " " + title.substring(0, 3).toUpperCase() + " "));
        assertTrue(hits.length() > 0);
        assertEquals(1, hits.getJSONObject(0).getInt("m"));
        assertEquals("[]", bridge.epgSearch("g1", title.substring(0, 1)));
        JSONObject cover = new JSONObject(bridge.epgCover("g1"));
        // A channel's cover value is the end time of the last entry in its day list.
        assertEquals(day.getJSONObject(day.length() - 1).getLong("e"), cover.getLong("one.ru"));
        // Aliases map a lower-case display-name key to a channel id; here a Russian name key maps
        // to one.ru.
        assertEquals("one.ru", new JSONObject(bridge.epgAliases("g1")).getString("первый"));

        // Without the guide in memory, the cached file answers first, then the load itself.
        EpgLoader.programCache.remove("g1");
        // With the in-memory guide dropped, the load answers twice for the same id. The first
        // answer is flagged cache and comes from the stored file; the second is the fresh load,
        // whose n must match the first load's.
        bridge.epgLoad("g1", "[\"" + FILES + "guide.xml.gz\"]", "", "[\"one.ru\",\"sport.ru\"]", false);
        assertTrue(reply("onNativeEpg", "g1").getBoolean("cache"));
        assertEquals(r.getInt("n"), reply("onNativeEpg", "g1").getInt("n"));

        // A new start reads the cached guide back before the page asks for it.
        EpgLoader.programCache.remove("g1");
        EpgLoader.aliasCache.remove("g1");
        // Building a second activity must read the guide back from disk on its own. The loop polls
        // up to 400 × 25 ms for the static alias cache to refill, and the first activity's bridge
        // then sees the restored data.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 400 && EpgLoader.aliasCache.get("g1") == null; i++) Thread.sleep(25);
        assertEquals(day.toString(), bridge.epgDay("g1", "one.ru"));
        assertEquals("one.ru", new JSONObject(bridge.epgAliases("g1")).getString("первый"));
    }

    @Test
    public void guideSourcesThatFailAreReportedAndOneGoodSourceIsEnough() throws Exception {
        // Sources are tried as a list: a missing first file does not fail the load as long as a
        // later one yields entries.
        bridge.epgLoad("g2", "[\"" + FILES + "missing.xml\",\"" + FILES + "guide.xml\"]", "", "[\"kino.ru\"]", true);
        JSONObject r = reply("onNativeEpg", "g2");
        assertTrue(r.toString(), r.getBoolean("ok"));
        assertEquals(new JSONArray(bridge.epgDay("g2", "kino.ru")).length(), r.getInt("n"));
        assertTrue(r.getInt("n") > 0);

        bridge.epgLoad("g3", "[\"" + FILES + "missing.xml\"]", "", "[\"kino.ru\"]", true);
        r = reply("onNativeEpg", "g3");
        assertFalse(r.getBoolean("ok"));
        // With no usable source, ok is false, the error starts with the exception's simple class
        // name, and epgNow for that id is an empty object.
        assertTrue(r.getString("error"), r.getString("error").startsWith("FileNotFoundException: "));
        assertEquals("{}", bridge.epgNow("g3"));

        // A source list that is not JSON fails with a JSONException message.
        bridge.epgLoad("g4", "not json", "", "[]", true);
        assertTrue(reply("onNativeEpg", "g4").getString("error").startsWith("JSONException: "));
    }

    @Test
    public void guideSliceMergesIntoTheLoadedGuide() throws Exception {
        bridge.epgLoad("g5", "[\"" + FILES + "guide.xml\"]", "", "[\"one.ru\"]", true);
        assertTrue(reply("onNativeEpg", "g5").getBoolean("ok"));
        int loaded = new JSONArray(bridge.epgDay("g5", "one.ru")).length();

        // A slice asks for extra channels by id, here one known and one unknown, and merges them.
        // The answer counts channels found (ch) against channels wanted (want) and echoes the last
        // argument as last. Channels already loaded keep their entries.
        bridge.epgSlice("g5", "[\"KINO.RU\",\"none.ru\"]", "[]", true);
        JSONObject r = reply("onNativeEpg", "g5");
        assertEquals("{\"ok\":true,\"slice\":true,\"ch\":1,\"want\":2,\"last\":true}", r.toString());
        assertTrue(new JSONArray(bridge.epgDay("g5", "kino.ru")).length() > 0);
        assertEquals(loaded, new JSONArray(bridge.epgDay("g5", "one.ru")).length());

        // By display name: the alias key of "Спорт 1 HD" is "спорт1".
        bridge.epgSliceQuiet("g5", "[]", "[\"Спорт 1\"]", false);
        // The quiet variant answers with quiet true and no want or last. A display name given in
        // the third argument is resolved through its alias key.
        assertEquals("{\"ok\":true,\"quiet\":true,\"ch\":1}", reply("onNativeEpg", "g5").toString());
        assertEquals("sport.ru", new JSONObject(bridge.epgAliases("g5")).getString("спорт1"));
        assertTrue(new JSONArray(bridge.epgDay("g5", "sport.ru")).length() > 0);

        // Bad JSON in either list fails. The quiet form reports only the exception's class name,
        // while epgSlice gives the full message and echoes last as passed.
        bridge.epgSliceQuiet("g5", "[\"x\"]", "{", false);
        assertEquals("{\"ok\":false,\"quiet\":true,\"error\":\"JSONException\"}", reply("onNativeEpg", "g5").toString());
        bridge.epgSlice("g5", "{", "[]", false);
        r = reply("onNativeEpg", "g5");
        assertFalse(r.getBoolean("ok"));
        assertFalse(r.getBoolean("last"));
        assertTrue(r.getString("error").startsWith("JSONException: "));

        // A slice that comes back while a guide load holds the guide is merged after the load has stored it.
        EpgLoader.programCache.get("g5").remove("kino.ru");
        // While the load lock is held, the test takes a copy of the guide without kino.ru and puts
        // it back as a load would store its result. Because kino.ru still appears afterwards, the
        // slice must have waited for the lock and merged into the stored map.
        synchronized (EpgLoader.INSTANCE.getLoadLock()) {
            HashMap<String, ArrayList<ProgramEntry>> stored = new HashMap<>(EpgLoader.programCache.get("g5"));
            bridge.epgSliceQuiet("g5", "[\"kino.ru\"]", "[]", false);
            // The one-second pause gives the slice time to finish its fetch and reach the lock.
            Thread.sleep(1000);
            EpgLoader.programCache.put("g5", stored);
        }
        assertEquals("{\"ok\":true,\"quiet\":true,\"ch\":1}", reply("onNativeEpg", "g5").toString());
        assertTrue(new JSONArray(bridge.epgDay("g5", "kino.ru")).length() > 0);
    }

    @Test
    public void fetchProxyAnswersThePageWithPlaylistsJsonAndLists() throws Exception {
        // The proxy parses an M3U playlist into channels with tvgId, the guide addresses listed in
        // it under epg, and its catch-up type.
        bridge.fetchPlaylist("f1", FILES + "playlist.m3u", "");
        JSONObject r = reply("onNativeFetch", "f1");
        assertTrue(r.toString(), r.getBoolean("ok"));
        JSONArray channels = r.getJSONArray("channels");
        assertEquals(3, channels.length());
        assertEquals("one.ru", channels.getJSONObject(0).getString("tvgId"));
        assertEquals(FILES + "guide.xml.gz", r.getJSONArray("epg").getString(0));
        assertEquals("shift", r.getString("catchupType"));

        bridge.fetchJson("f2", FILES + "channels.json", "");
        assertEquals("kino.ru", reply("onNativeFetch", "f2").getJSONArray("data").getJSONObject(2).getString("id"));

        // fetchList keeps only the named fields of each object and skips names that are absent, so
        // an element becomes e.g. {"id":"sport.ru"}.
        bridge.fetchList("f3", FILES + "channels.json", "", "[\"id\",\"none\"]");
        assertEquals("{\"id\":\"sport.ru\"}", reply("onNativeFetch", "f3").getJSONArray("data").getString(1));

        bridge.fetchJson("f4", FILES + "missing.json", "");
        r = reply("onNativeFetch", "f4");
        assertFalse(r.getBoolean("ok"));
        assertTrue(r.getString("error").startsWith("FileNotFoundException: "));
        // Asking for a field list from a playlist fails with JSONException, because the body is
        // not JSON.
        bridge.fetchList("f5", FILES + "playlist.m3u", "", "[\"id\"]");
        assertTrue(reply("onNativeFetch", "f5").getString("error").startsWith("JSONException: "));
        bridge.fetchPlaylist("f6", "https://nowhere.invalid/list.m3u", "");
        // An unresolvable host answers with ok false and the exception's class and message, and
        // with nothing else in the object.
        assertEquals("{\"ok\":false,\"error\":\"UnknownHostException: nowhere.invalid\"}", reply("onNativeFetch", "f6").toString());
    }
}
