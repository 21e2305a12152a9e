/*
 * Exposes native app functions to the JavaScript running in the activity's WebView through methods
 * annotated with JavascriptInterface. Most calls arrive on a WebView background thread, so
 * anything that touches views or the player is wrapped in a task object and posted with
 * runOnUiThread. Network and disk work starts on a new thread instead. Cast commands go to the
 * CastDiscovery executor, but only while a cast session is active. The EPG, reminder, storage and
 * device-info getters answer synchronously with JSON or plain strings, built from shared caches,
 * preferences or files. Playback starts in playUrl, which picks how the stream is resolved and
 * reaches startStream to build and prepare the player source.
 */
package app.tv.ui;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import actions.CastPauseTask;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.dispatch.DispatchTask;
import app.dispatch.QuadDispatchTask;
import text.ReminderDeleteTask;

import com.milavan.tv.MainActivity;
import com.milavan.tv.RemindService;
import com.milavan.tv.SleepService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the owning activity. Every method reads or changes that activity's fields,
 * preferences, player or views, so one bridge instance serves one activity.
 */
public final class WebBridge {
    public final MainActivity activity;

    public WebBridge(MainActivity activity) {
        this.activity = activity;
    }

    // The bits of defaults pick the default values of the optional arguments.
    public static void startStream(WebBridge bridge, String url, String userAgent, boolean live, boolean hls,
            long position, int defaults) {
        // With bit 0x10 clear, reset is 1, and the later branch discards any position and starts
        // at 0. Only callers that set 0x10 get their position honoured. For example, defaults 0x10
        // with position 90000 starts at 90 s, while defaults 0 with the same position starts at 0.
        int reset = (defaults & 0x10) != 0 ? 0 : 1;
        // Bit 0x20 zeroes the position before the reset check. With 0x10 also set, this makes the
        // call take the plain setMediaSource branch.
        if ((defaults & 0x20) != 0) {
            position = 0L;
        }
        // hlsOptionDefault is true when bit 0x40 is clear, and chunkless HLS preparation is then
        // turned off. Chunkless preparation is allowed only when the caller sets 0x40.
        boolean hlsOptionDefault = (defaults & 0x40) == 0;
        MainActivity activity = bridge.activity;
        ExoPlayer player = activity.getPlayer();
        Runnable watchdog = activity.playbackWatchdog;
        // Runs before any source is built, so whatever preparePlayback resets on the activity is
        // in place before the player gets the new media.
        MainActivity.preparePlayback(activity);
        DefaultHttpDataSource.Factory httpOptions = new DefaultHttpDataSource.Factory();
        // Without cross-protocol redirects, the HTTP data source stops at a redirect that switches
        // between http and https. Stream hosts that redirect this way would then fail to load.
        httpOptions.setAllowCrossProtocolRedirects(true);
        httpOptions.setUserAgent(userAgent);
        DefaultDataSource.Factory sourceFactory = new DefaultDataSource.Factory(activity, httpOptions);
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        Uri uri;
        // A null url yields a null Uri for the MediaItem instead of failing in Uri.parse.
        if (url == null) {
            uri = null;
        } else {
            uri = Uri.parse(url);
        }
        // For live streams, Media3 may vary playback speed within 0.98 to 1.04 to hold the target
        // live offset. Non-live items keep an unset live configuration.
        if (live) {
            liveBuilder.setMinPlaybackSpeed(0.98F);
            liveBuilder.setMaxPlaybackSpeed(1.04F);
        }
        MediaItem entry = new MediaItem.Builder().setUri(uri)
                .setLiveConfiguration(liveBuilder.build()).build();
        MediaSource mediaSource;
        // The hls flag alone picks HLS or progressive loading. The URL is not inspected here,
        // because playUrl and the tasks it starts have already decided.
        if (hls) {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(sourceFactory);
            factory.setAllowChunklessPreparation(!hlsOptionDefault);
            mediaSource = factory.createMediaSource(entry);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(sourceFactory).createMediaSource(entry);
        }
        Intrinsics.checkNotNull(mediaSource);
        List sources;
        // Three ways to load the source. When reset is set, it starts at position 0. When position
        // is zero or negative, setMediaSource is used, leaving the start to the player's default.
        // Otherwise the source is set with the given start position in milliseconds, for example
        // 90000 to start 90 s in.
        if (reset != 0) {
            sources = Collections.singletonList(mediaSource);
            position = 0L;
            player.setMediaSources(sources, 0, position);
        } else if (position <= 0L) {
            player.setMediaSource(mediaSource);
        } else {
            sources = Collections.singletonList(mediaSource);
            player.setMediaSources(sources, 0, position);
        }
        // The player must be prepared before setPlayWhenReady has any effect, so playback begins
        // as soon as enough is buffered.
        player.prepare();
        player.setPlayWhenReady(true);
        View web = activity.webView;
        if (web == null) {
            // The WebView field is set later in the activity's life, so an uninitialized field
            // raises the Kotlin uninitialized-property exception instead of a
            // NullPointerException.
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Removing the pending watchdog before posting it again keeps a single watchdog per start.
        // Quick channel changes push the deadline out instead of stacking several checks.
        web.removeCallbacks(watchdog);
        View webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // The watchdog runs 20000 ms (20 s) after this start unless another start or other code
        // removes it first.
        webView.postDelayed(watchdog, 20000L);
    }

    /**
     * Copies an int from JSON to preferences only when the key exists. A missing key leaves the
     * stored value untouched, and a present but non-integer value becomes optInt's fallback of 0.
     */
    public static final void copyInt(JSONObject json, SharedPreferences.Editor editor, String jsonKey,
            String prefKey) {
        if (json.has(jsonKey)) {
            editor.putInt(prefKey, json.optInt(jsonKey));
        }
    }

    /**
     * Records the URL as current, resets the retry counter and then picks how to resolve the
     * stream. Direct .m3u8 paths go to a UI-thread task, and everything else goes to a
     * StreamResolver on a new thread.
     */
    public final void playUrl(String url, String userAgent, boolean live, long position) {
        activity.currentUrl = url;
        View web = activity.webView;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // The notice is posted to the WebView's own queue rather than through runOnUiThread, so it
        // runs after work already queued on that view.
        web.post(new WebNoticeTask(url, activity, 25));
        // Each new URL starts its retry count from zero, so failures of the previous stream do not
        // use up the new stream's retries.
        activity.streamRetries = 0;
        // An empty agent string is replaced by a fixed default, so the HTTP factory in startStream
        // always gets a non-empty User-Agent.
        String agent = userAgent.length() == 0 ? "ExampleTV/0.1" : userAgent;
        String path = StringsKt.substringBefore(url, '?', url).toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(path, "toLowerCase(...)");
        if (path.endsWith(".m3u8")) {
            activity.runOnUiThread(new DelayedSearchTask(this, url, agent, live, position));
            return;
        }
        // Non-HLS-looking URLs are probed on a background thread, because resolving them may need
        // network access that must not block the UI thread.
        StreamResolver probeTask = new StreamResolver(url, activity, agent, this, live, position);
        ThreadsKt.thread(true, false, null, null, -1, probeTask);
    }

    @JavascriptInterface
    public final void archLive(boolean live) {
        // Like the other one-flag setters here, this only forwards the value with its task code to
        // the UI thread. The bridge itself keeps no state for it.
        activity.runOnUiThread(new FlagUpdater(activity, live, 15));
    }

    @JavascriptInterface
    public final void archOff() {
        activity.runOnUiThread(new MainTask(20, activity));
    }

    @JavascriptInterface
    public final void archProgress(int position, int duration, String clock, String title) {
        // The not-null checks throw IllegalArgumentException when the page passes null. Any such
        // call fails before anything is posted.
        Intrinsics.checkNotNullParameter(clock, "clock");
        Intrinsics.checkNotNullParameter(title, "title");
        activity.runOnUiThread(new PlaybackProgressTask(activity, position, duration, clock, title));
    }

    @JavascriptInterface
    public final void audioPlay(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        activity.runOnUiThread(new WebNoticeTask(activity, url, 16));
    }

    @JavascriptInterface
    public final void audioStop() {
        activity.runOnUiThread(new ActivityActionTask2(8, activity));
    }

    @JavascriptInterface
    public final void audioVolume(float volume) {
        activity.runOnUiThread(new VolumeSetter(activity, volume, 2));
    }

    @JavascriptInterface
    public final void autoControls(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 18));
    }

    @JavascriptInterface
    public final boolean autoStartGet() {
        // Returns false when the page has never stored the autostart setting.
        return activity.getPrefs().getBoolean("autostart", false);
    }

    @JavascriptInterface
    public final void autoStartSet(boolean enabled) {
        activity.getPrefs().edit().putBoolean("autostart", enabled).apply();
        // The preference is saved first in every case. Only when enabling on API 29 or higher
        // without overlay permission does the extra UI task run, and disabling never triggers it.
        if (enabled && Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(activity)) {
            activity.runOnUiThread(new MainTask(18, activity));
        }
    }

    @JavascriptInterface
    public final void banner(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        activity.runOnUiThread(new WebNoticeTask(activity, text, 6));
    }

    @JavascriptInterface
    public final boolean can4k() {
        // Reads the activity's supports4k holder each time, so the page sees whatever that value
        // currently reports.
        return activity.supports4k.getValue();
    }

    @JavascriptInterface
    public final void castConnect(String id, String url, String title, String logo, boolean isLive, String tvToken) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(logo, "logo");
        Intrinsics.checkNotNullParameter(tvToken, "tvToken");
        // Same as castConnectAt with a start position of 0.0.
        CastDiscovery.startPlayback(id, url, title, logo, isLive, tvToken, 0.0);
    }

    @JavascriptInterface
    public final void castConnectAt(String id, String url, String title, String logo, boolean isLive, String tvToken,
            double position) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(logo, "logo");
        Intrinsics.checkNotNullParameter(tvToken, "tvToken");
        CastDiscovery.startPlayback(id, url, title, logo, isLive, tvToken, position);
    }

    @JavascriptInterface
    public final String castDevices() throws JSONException {
        // Returns the device list JSON built by CastDiscovery for the page to render.
        return CastDiscovery.buildDeviceListJson();
    }

    @JavascriptInterface
    public final void castDisconnect() {
        // The session is read once into a local, so the disconnect task gets the session that was
        // active at call time even if the field changes meanwhile.
        Player session = CastDiscovery.activeSession;
        if (session != null) {
            CastDiscovery.executor.execute(new androidx.media3.exoplayer.video.SingleDispatchTask(16, session));
        }
        // The field is cleared right away without waiting for the executor task. castState then
        // reports idle immediately, even before the remote side has disconnected.
        CastDiscovery.activeSession = null;
    }

    @JavascriptInterface
    public final void castLoad(String url, String title, String logo, boolean isLive) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(logo, "logo");
        Player session = CastDiscovery.activeSession;
        // With no active session, load, pause, seek and volume calls are silently dropped.
        if (session != null) {
            CastDiscovery.executor.execute(new CastConnectTask(session, url, title, logo, isLive, 2));
        }
    }

    @JavascriptInterface
    public final void castPause(boolean paused) {
        Player session = CastDiscovery.activeSession;
        if (session != null) {
            CastDiscovery.executor.execute(new CastPauseTask(session, paused, 1));
        }
    }

    @JavascriptInterface
    public final void castSeek(double position) {
        Player session = CastDiscovery.activeSession;
        if (session != null) {
            // The same task class serves seek and volume. The last argument (0 here, 1 in
            // castVolume) selects which one applies the double value.
            CastDiscovery.executor.execute(new PlayerActionTask(session, position, 0));
        }
    }

    @JavascriptInterface
    public final void castStart() {
        CastDiscovery.INSTANCE.startDiscovery(activity);
    }

    @JavascriptInterface
    public final String castState() throws JSONException {
        Player session = CastDiscovery.activeSession;
        if (session == null) {
            // With no session, the page receives only {"state":"idle"}, with no device, position
            // or duration keys.
            String idle = new JSONObject().put("state", "idle").toString();
            Intrinsics.checkNotNullExpressionValue(idle, "toString(...)");
            return idle;
        }
        // The fields are read one after another from the live session, so they are not guaranteed
        // to come from a single instant if the session updates between reads.
        String state = new JSONObject().put("state", session.getState()).put("device", session.getDeviceName())
                .put("deviceId", session.getDeviceId()).put("title", session.getTitle())
                .put("volume", session.getVolume()).put("pos", session.position())
                .put("dur", session.getDuration()).toString();
        Intrinsics.checkNotNullExpressionValue(state, "toString(...)");
        return state;
    }

    @JavascriptInterface
    public final void castStopDiscovery() {
        CastDiscovery.INSTANCE.stopDiscovery();
    }

    @JavascriptInterface
    public final void castVolume(double volume) {
        Player session = CastDiscovery.activeSession;
        if (session != null) {
            CastDiscovery.executor.execute(new PlayerActionTask(session, volume, 1));
        }
    }

    @JavascriptInterface
    public final boolean catNews() {
        // Always answers true.
        return true;
    }

    @JavascriptInterface
    public final void checkUpdate() {
        activity.runOnUiThread(new MainTask(24, activity));
    }

    @JavascriptInterface
    public final void confirm(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        activity.runOnUiThread(new WebNoticeTask(activity, text, 23));
    }

    @JavascriptInterface
    public final String epgAliases(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Map aliases = EpgLoader.aliasCache.get(id);
        // A missing id gives "{}" instead of null, so the page can parse the answer without a null
        // check.
        String json = new JSONObject(aliases == null ? MapsKt.emptyMap() : aliases).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final String epgCover(String id) throws JSONException {
        Intrinsics.checkNotNullParameter(id, "id");
        JSONObject cover = new JSONObject();
        Map map = EpgLoader.programCache.get(id);
        // The cover maps each channel key to the end time of the last entry in its list. Channels
        // with empty lists are left out, so a channel without guide data has no key at all.
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                ArrayList value = (ArrayList) entry.getValue();
                if (!value.isEmpty()) {
                    cover.put(key, ((ProgramEntry) CollectionsKt.last((List) value)).endTime);
                }
            }
        }
        String json = cover.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final String epgDay(String id, String ch) throws JSONException {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(ch, "ch");
        JSONArray day = new JSONArray();
        HashMap map = EpgLoader.programCache.get(id);
        if (map != null) {
            // The channel is lowercased with the root locale before lookup, so "BBC1" and "bbc1"
            // reach the same list when keys are stored in lower case.
            String channel = ch.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(channel, "toLowerCase(...)");
            ArrayList list = (ArrayList) map.get(channel);
            if (list != null) {
                for (Object item : list) {
                    ProgramEntry program = (ProgramEntry) item;
                    // Compact keys s (start), e (end), t (title) and d (description) are used for
                    // each entry, in the stored list order.
                    day.put(new JSONObject().put("s", program.startTime).put("e", program.endTime).put("t", program.title)
                            .put("d", program.description));
                }
            }
        }
        String json = day.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final void epgLoad(String id, String urlsJson, String ua, String idsJson, boolean force) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(urlsJson, "urlsJson");
        Intrinsics.checkNotNullParameter(ua, "ua");
        Intrinsics.checkNotNullParameter(idsJson, "idsJson");
        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The URLs, user agent and ids are stored per id as one JSON string in a separate
        // preferences file, so the load can be repeated later. A failure to save is ignored and
        // the load still starts.
        try {
            applicationContext.getSharedPreferences("kalisha_tv_epg", 0).edit()
                    .putString(id, new JSONObject().put("u", urlsJson).put("a", ua).put("i", idsJson).toString())
                    .apply();
        } catch (Exception e) {}
        // The download and parsing run on a new thread because they involve network and parsing
        // work. This method returns before any data is loaded.
        EpgUpdateTask loadTask = new EpgUpdateTask(urlsJson, idsJson, activity, id, ua, force);
        ThreadsKt.thread(true, false, null, null, -1, loadTask);
    }

    @JavascriptInterface
    public final String epgNow(String id) throws JSONException {
        Intrinsics.checkNotNullParameter(id, "id");
        long now = System.currentTimeMillis();
        JSONObject result = new JSONObject();
        Map map = EpgLoader.programCache.get(id);
        if (map != null) {
            // For each channel, the scan finds the first entry that has not ended yet (endTime >
            // now). Past entries are skipped, and index counts how many were skipped.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                ArrayList value = (ArrayList) entry.getValue();
                Iterator iterator = value.iterator();
                boolean found = false;
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    // Example with now = 1000: entries ending at 900, 1100 and 1300 give index 1,
                    // the entry ending at 1100. If all entries ended at or before 1000, index
                    // becomes -1 and the channel is left out.
                    if (((ProgramEntry) iterator.next()).endTime <= now) {
                        index++;
                    } else {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    index = -1;
                }
                if (index >= 0) {
                    ProgramEntry program = (ProgramEntry) value.get(index);
                    String title = program.title;
                    long start = program.startTime;
                    // If the found entry has already started, it is reported as current with its
                    // start, end, title and description. The next entry, when one exists, is added
                    // as ns/nt.
                    if (start <= now) {
                        JSONObject current = new JSONObject().put("s", start).put("e", program.endTime).put("t", title)
                                .put("d", program.description);
                        ProgramEntry next = (ProgramEntry) CollectionsKt.getOrNull(value, index + 1);
                        if (next != null) {
                            current.put("ns", next.startTime).put("nt", next.title);
                        }
                        result.put(key, current);
                    } else {
                        // If the found entry has not started yet (a gap before it), only ns/nt are
                        // returned. The page sees no current program for this channel, just the
                        // upcoming one.
                        result.put(key, new JSONObject().put("ns", start).put("nt", title));
                    }
                }
            }
        }
        String json = result.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final String epgSearch(String id, String q) throws JSONException {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(q, "q");
        // The query is trimmed and lowercased. Shorter than 2 characters after trimming (for
        // example " a ") returns "[]" without scanning.
        String query = StringsKt.trim((CharSequence) q).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(query, "toLowerCase(...)");
        JSONArray results = new JSONArray();
        if (query.length() < 2) {
            String empty = results.toString();
            Intrinsics.checkNotNullExpressionValue(empty, "toString(...)");
            return empty;
        }
        Map map = EpgLoader.programCache.get(id);
        if (map != null) {
            int count = 0;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                Iterator iterator = ((ArrayList) entry.getValue()).iterator();
                while (iterator.hasNext()) {
                    ProgramEntry program = (ProgramEntry) iterator.next();
                    String title = program.title;
                    String desc = program.description;
                    // Once 1500 hits are collected, each remaining channel's loop breaks at its
                    // first entry, so the result never exceeds 1500 items.
                    if (count >= 1500) {
                        break;
                    }
                    // A title match takes precedence. The description is searched only when the
                    // title does not match, and matching ignores case in both.
                    int inTitle = StringsKt.contains(title, query, true) ? 1 : 0;
                    int at;
                    if (inTitle != 0) {
                        at = -1;
                    } else {
                        at = StringsKt.indexOf(desc, query, 0, true);
                    }
                    if (inTitle == 0 && at < 0) {
                        continue;
                    }
                    JSONObject hit = new JSONObject().put("c", key).put("s", program.startTime).put("e", program.endTime)
                            .put("t", title).put("m", inTitle);
                    if (inTitle == 0) {
                        // Snippet of the description around the match
                        String prefix = at > 30 ? "\u2026" : "";
                        int from = Math.max(0, at - 30);
                        int length = desc.length();
                        at += 70;
                        String snippet = desc.substring(from, Math.min(length, at));
                        Intrinsics.checkNotNullExpressionValue(snippet, "substring(...)");
                        // Newlines are flattened to spaces so the snippet stays on one line. A
                        // trailing ellipsis is added even when the snippet reaches the end of the
                        // description.
                        String flat = snippet.replace('\n', ' ');
                        Intrinsics.checkNotNullExpressionValue(flat, "replace(...)");
                        hit.put("x", prefix + flat + "\u2026");
                    }
                    results.put(hit);
                    count++;
                }
            }
        }
        String json = results.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final void epgSlice(String id, String idsJson, String namesJson, boolean force) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(idsJson, "idsJson");
        Intrinsics.checkNotNullParameter(namesJson, "namesJson");
        // epgSlice and epgSliceQuiet start the same task type on a new thread. They differ only in
        // the last argument, 1 here and 0 in the quiet variant.
        EpgTask sliceTask = new EpgTask(idsJson, namesJson, activity, id, force, 1);
        ThreadsKt.thread(true, false, null, null, -1, sliceTask);
    }

    @JavascriptInterface
    public final void epgSliceQuiet(String id, String idsJson, String namesJson, boolean force) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(idsJson, "idsJson");
        Intrinsics.checkNotNullParameter(namesJson, "namesJson");
        EpgTask sliceTask = new EpgTask(idsJson, namesJson, activity, id, force, 0);
        ThreadsKt.thread(true, false, null, null, -1, sliceTask);
    }

    @JavascriptInterface
    public final void exitApp() {
        activity.runOnUiThread(new MainTask(28, activity));
    }

    @JavascriptInterface
    public final void fetchJson(String id, String url, String ua) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        // fetchJson and fetchPlaylist use the same task class with mode 0 and 1. Results are not
        // returned here; the task reports them later, matched by id.
        NativeTask fetchTask = new NativeTask(url, activity, id, ua, 0);
        ThreadsKt.thread(true, false, null, null, -1, fetchTask);
    }

    @JavascriptInterface
    public final void fetchList(String id, String url, String ua, String keysJson) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        Intrinsics.checkNotNullParameter(keysJson, "keysJson");
        // Unlike the other fetches, this one also passes a JSON list of keys to the task.
        Function0 listTask = new DeferredTask(url, keysJson, activity, id, ua, 1);
        ThreadsKt.thread(true, false, null, null, -1, listTask);
    }

    @JavascriptInterface
    public final void fetchPlaylist(String id, String url, String ua) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        NativeTask fetchTask = new NativeTask(url, activity, id, ua, 1);
        ThreadsKt.thread(true, false, null, null, -1, fetchTask);
    }

    @JavascriptInterface
    public final void filmFound(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 7));
    }

    @JavascriptInterface
    public final void filmSearching(String title, boolean searching) {
        Intrinsics.checkNotNullParameter(title, "title");
        activity.runOnUiThread(new MainActivityTask(activity, title, searching, 4));
    }

    @JavascriptInterface
    public final void fullscreen(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 4));
    }

    @JavascriptInterface
    public final String get(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Each key maps to a file from the activity's storageFile. A missing file returns "", so
        // the page cannot tell an absent key from a stored empty string.
        File file = activity.storageFile(key);
        if (!file.exists()) {
            file = null;
        }
        if (file != null) {
            return FilesKt.readText(file, Charsets.UTF_8);
        }
        return "";
    }

    @JavascriptInterface
    public final String getBufferPreset() {
        return activity.storedBufferPreset();
    }

    @JavascriptInterface
    public final void gridOrient(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 17));
    }

    @JavascriptInterface
    public final void guideControls(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 16));
    }

    @JavascriptInterface
    public final void guideDialog(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 22));
    }

    @JavascriptInterface
    public final void guideMark(String s, boolean marked) {
        Intrinsics.checkNotNullParameter(s, "s");
        activity.runOnUiThread(new MainActivityTask(s, activity, marked, 2));
    }

    @JavascriptInterface
    public final String info() throws JSONException {
        PackageInfo info = null;
        try {
            // A lookup failure leaves info null, and the version code then falls back to 0 with an
            // empty versionName below.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (Exception e) {}
        // API 28 and higher uses the long version code. Older releases read the int field, which
        // widens to long.
        long versionCode = info != null
                ? Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode
                : 0L;
        JSONObject json = new JSONObject().put("app", "tv");
        String version = "?";
        try {
            // The package info is read again for the combined "version" string. If that read
            // fails, "version" stays "?" while the other fields come from the first read.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            version = packageInfo.versionName + " (" + code + ")";
        } catch (Exception e) {}
        JSONObject withSdk = json.put("version", version).put("sdk", Build.VERSION.SDK_INT);
        String name = "";
        String versionName;
        if (info == null || (versionName = info.versionName) == null) {
            versionName = "";
        }
        JSONObject withDevice = withSdk.put("versionName", versionName).put("versionCode", versionCode)
                .put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER);
        // The display name is found in order: the ro.product.marketname property, then
        // ro.config.marketing_name, then the global device_name setting. If all are blank or
        // missing, name stays "".
        String marketName = MainActivity.readSystemProperty("ro.product.marketname");
        if (StringsKt.isBlank(marketName)) {
            marketName = MainActivity.readSystemProperty("ro.config.marketing_name");
        }
        if (StringsKt.isBlank(marketName)) {
            try {
                marketName = Settings.Global.getString(activity.getContentResolver(), "device_name");
                // A null setting leaves name empty. A non-null value is used even when blank.
                if (marketName != null) {
                    name = marketName;
                }
            } catch (Exception e) {}
        } else {
            name = marketName;
        }
        String result = withDevice.put("name", name).put("os", "Android " + Build.VERSION.RELEASE)
                .put("deviceId", activity.getAndroidId()).put("kind", activity.getDeviceType()).toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    @JavascriptInterface
    public final int keepAwakeGet() {
        // 0 when never set. keepAwakeSet only stores values from 0 to 2.
        return activity.getPrefs().getInt("keepawake", 0);
    }

    @JavascriptInterface
    public final void keepAwakeSet(int mode) {
        // Out-of-range modes are clamped rather than rejected, so 5 is stored as 2 and -1 as 0.
        // The UI task then applies the stored mode.
        activity.getPrefs().edit().putInt("keepawake", RangesKt.coerceIn(mode, 0, 2)).apply();
        activity.runOnUiThread(new MainTask(22, activity));
    }

    @JavascriptInterface
    public final void keepScreen(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 5));
    }

    @JavascriptInterface
    public final void kidsAvail(boolean available) {
        activity.runOnUiThread(new FlagUpdater(activity, available, 13));
    }

    @JavascriptInterface
    public final void kidsDialog(String name, boolean active) {
        Intrinsics.checkNotNullParameter(name, "name");
        activity.runOnUiThread(new MainActivityTask(activity, name, active, 1));
    }

    @JavascriptInterface
    public final void no4k(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        activity.runOnUiThread(new WebNoticeTask(activity, name, 15));
    }

    @JavascriptInterface
    public final boolean notifPrefGet(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Notification preferences default to true, so a key the page has never set reads as
        // enabled.
        return activity.getSharedPreferences("kalisha_tv_ui", 0).getBoolean(key, true);
    }

    @JavascriptInterface
    public final void notifPrefSet(String key, boolean enabled) {
        Intrinsics.checkNotNullParameter(key, "key");
        activity.getSharedPreferences("kalisha_tv_ui", 0).edit().putBoolean(key, enabled).apply();
        // On non-TV devices, a change also starts a background sync task and asks AppUtils to sync
        // the reminder service. On TV devices, only the preference is written.
        if (!activity.isTvDevice()) {
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            String deviceId = activity.getAndroidId();
            ActionTask syncTask = new ActionTask(applicationContext, null, deviceId, 7);
            ThreadsKt.thread(true, false, null, null, -1, syncTask);
            Context appContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
            AppUtils.syncRemindService(appContext);
        }
    }

    @JavascriptInterface
    public final void pause() {
        activity.runOnUiThread(new ActivityActionTask2(0, activity));
    }

    @JavascriptInterface
    public final void pinAsk(String tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        activity.runOnUiThread(new WebNoticeTask(activity, tag, 5));
    }

    @JavascriptInterface
    public final boolean pinOn() {
        if (activity.isTvDevice()) {
            // Returns true only on a TV device with a non-empty stored hash. On other devices, the
            // PIN is reported off whatever is stored.
            String hash = activity.getSharedPreferences("kalisha_tv_parent", 0).getString("h", "");
            if ((hash != null ? hash : "").length() > 0) {
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public final void pinSetup() {
        activity.runOnUiThread(new MainTask(17, activity));
    }

    @JavascriptInterface
    public final void pipChoose(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 12));
    }

    @JavascriptInterface
    public final void play(String url, String ua, boolean live) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        // The UI task is posted before playUrl runs. It runs on the UI thread after this method
        // has already started resolving the URL.
        activity.runOnUiThread(new MainTask(16, activity));
        playUrl(url, ua, live, 0L);
    }

    @JavascriptInterface
    public final void playArchive(String url, String ua) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        // Archive playback resets the retry counter itself because it skips playUrl and goes
        // straight to a UI-thread task.
        activity.streamRetries = 0;
        activity.runOnUiThread(new DispatchTask(this, url, ua, 9));
    }

    @JavascriptInterface
    public final void playAt(String url, String ua, boolean live, long position) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(ua, "ua");
        // Same as play but with a start position, and without the extra UI task that play posts
        // first.
        playUrl(url, ua, live, position);
    }

    @JavascriptInterface
    public final void playerProgram(String t, boolean visible) {
        Intrinsics.checkNotNullParameter(t, "t");
        activity.runOnUiThread(new MainActivityTask(t, activity, visible, 3));
    }

    @JavascriptInterface
    public final void playerQueue(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 19));
    }

    @JavascriptInterface
    public final void playerRect(int left, int top, int width, int height) {
        // The four values are handed over unchanged. Any conversion from page units to view pixels
        // happens in the task.
        activity.runOnUiThread(new SetBoundsTask(activity, left, top, width, height));
    }

    @JavascriptInterface
    public final void playerSource(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        activity.runOnUiThread(new WebNoticeTask(activity, t, 9));
    }

    @JavascriptInterface
    public final void playerTitle(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        activity.runOnUiThread(new WebNoticeTask(activity, t, 11));
    }

    @JavascriptInterface
    public final void programList(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 8));
    }

    @JavascriptInterface
    public final void put(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        // Overwrites the key's file with the value in UTF-8. An empty string still creates a file,
        // which get then returns as "".
        FilesKt.writeText(activity.storageFile(key), value, Charsets.UTF_8);
    }

    @JavascriptInterface
    public final void quietMode(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 6));
    }

    @JavascriptInterface
    public final void reload() {
        activity.runOnUiThread(new ActivityActionTask2(1, activity));
    }

    @JavascriptInterface
    public final void remindAdd(String id, long startAt, String title, String ch, String pid, String tvg, String logo,
            String why, long endAt, int offset, int repeat, int kind) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(ch, "ch");
        Intrinsics.checkNotNullParameter(pid, "pid");
        Intrinsics.checkNotNullParameter(tvg, "tvg");
        Intrinsics.checkNotNullParameter(logo, "logo");
        Intrinsics.checkNotNullParameter(why, "why");
        ReminderScheduler store = ReminderScheduler.INSTANCE;
        // The reminder is stored locally before the remote request starts. If the request fails,
        // the reminder still exists on this device.
        store.saveReminder(activity, id, startAt, title, ch, pid, tvg, logo, why, endAt, offset, repeat, kind, false, "", "");
        String deviceId = activity.getAndroidId();
        RemindRequest request = new RemindRequest(deviceId, id, startAt, endAt, title, ch, pid, tvg, logo, why,
                offset, repeat, kind);
        // The request runs on a new thread, so remindAdd returns without waiting for the network.
        ThreadsKt.thread(true, false, null, null, -1, request);
        // A non-zero checkSelfPermission result means the permission is not granted. The prompt
        // task is posted only on non-TV devices running API 33 or higher, where notifications need
        // runtime permission.
        if (!activity.isTvDevice() && Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            activity.runOnUiThread(new ActivityActionTask2(7, activity));
        }
    }

    @JavascriptInterface
    public final String remindList() {
        // Returns the scheduler's current reminder list as JSON text.
        String json = ReminderScheduler.getReminders(activity).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final void remindPull() {
        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        String deviceId = activity.getAndroidId();
        // The callback is handed to the sync task, which calls it once the pull finishes. The
        // method itself returns at once.
        PlayerActionCallable callback = new PlayerActionCallable(26, activity);
        ActionTask syncTask = new ActionTask(applicationContext, callback, deviceId, 7);
        ThreadsKt.thread(true, false, null, null, -1, syncTask);
    }

    @JavascriptInterface
    public final void remindRemove(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        ReminderScheduler store = ReminderScheduler.INSTANCE;
        // The local copy is removed first, then the remote delete runs on a new thread, matching
        // the order used in remindAdd.
        store.removeReminder(activity, id);
        String deviceId = activity.getAndroidId();
        ReminderDeleteTask removeTask = new ReminderDeleteTask(deviceId, id);
        ThreadsKt.thread(true, false, null, null, -1, removeTask);
    }

    @JavascriptInterface
    public final void remindSetup() {
        activity.runOnUiThread(new MainTask(19, activity));
    }

    @JavascriptInterface
    public final int remindSetupMissing() {
        // Passes through the activity's count as-is.
        return activity.remindSetupMissing();
    }

    @JavascriptInterface
    public final void remindSubAdd(String q, String pid) throws JSONException {
        Intrinsics.checkNotNullParameter(q, "q");
        Intrinsics.checkNotNullParameter(pid, "pid");
        ReminderScheduler store = ReminderScheduler.INSTANCE;
        Context context = this.activity;
        // Both subscription edits lock the scheduler singleton, so an add and a remove arriving
        // together from the page cannot overwrite each other's read-modify-write of the stored
        // array.
        synchronized (store) {
            JSONArray subs = store.subscriptions(context);
            int length = subs.length();
            // Duplicates are detected with q compared case-insensitively and pid compared exactly.
            // Adding "News" when "news" with the same pid exists does nothing.
            for (int i = 0; i < length; i++) {
                if (StringsKt.equals(subs.getJSONObject(i).optString("q"), q, true)
                        && Intrinsics.areEqual(subs.getJSONObject(i).optString("pid"), pid)) {
                    return;
                }
            }
            // The new entry is appended and the whole array is written back as one string. apply()
            // writes to disk asynchronously.
            subs.put(new JSONObject().put("q", q).put("pid", pid));
            context.getSharedPreferences("kalisha_tv_reminders", 0).edit().putString("subs", subs.toString())
                    .apply();
            return;
        }
    }

    @JavascriptInterface
    public final void remindSubRemove(String q, String pid) throws JSONException {
        Intrinsics.checkNotNullParameter(q, "q");
        Intrinsics.checkNotNullParameter(pid, "pid");
        ReminderScheduler store = ReminderScheduler.INSTANCE;
        Context context = this.activity;
        synchronized (store) {
            JSONArray subs = store.subscriptions(context);
            JSONArray kept = new JSONArray();
            int length = subs.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = subs.getJSONObject(i);
                // An entry is kept unless both q (ignoring case) and pid match. All matching
                // entries are removed, and the array is rewritten even when nothing changed.
                if (!StringsKt.equals(jsonObject.optString("q"), q, true)
                        || !Intrinsics.areEqual(jsonObject.optString("pid"), pid)) {
                    kept.put(jsonObject);
                }
            }
            context.getSharedPreferences("kalisha_tv_reminders", 0).edit().putString("subs", kept.toString())
                    .apply();
        }
    }

    @JavascriptInterface
    public final String remindSubs() {
        String json = ReminderScheduler.subscriptions(activity).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    @JavascriptInterface
    public final void remindTest() {
        int sdk = Build.VERSION.SDK_INT;
        // The permission prompt is posted only on API 33 and higher when the permission is
        // missing. The test task is started on a new thread in every case.
        if (sdk >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            activity.runOnUiThread(new ActivityActionTask2(2, activity));
        }
        new Thread(new ActivityActionTask2(3, activity)).start();
    }

    @JavascriptInterface
    public final void remoteOpenSend(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        RemoteOpenTask remoteOpenTask = new RemoteOpenTask(json, activity);
        // Sending runs on a new thread because it involves network work.
        ThreadsKt.thread(true, false, null, null, -1, remoteOpenTask);
    }

    @JavascriptInterface
    public final void remove(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Deleting a key without a file does nothing and reports no error.
        activity.storageFile(key).delete();
    }

    @JavascriptInterface
    public final void resume() {
        activity.runOnUiThread(new MainTask(26, activity));
    }

    @JavascriptInterface
    public final void saverBadge(String kind) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        activity.runOnUiThread(new WebNoticeTask(activity, kind, 18));
    }

    @JavascriptInterface
    public final void saverHud(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(json, activity, 21));
    }

    @JavascriptInterface
    public final void saverMode(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled));
    }

    @JavascriptInterface
    public final void saverTune(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 7));
    }

    @JavascriptInterface
    public final void scanQr() {
        activity.runOnUiThread(new MainTask(27, activity));
    }

    @JavascriptInterface
    public final void screenDark() {
        activity.runOnUiThread(new MainTask(25, activity));
    }

    @JavascriptInterface
    public final void screenOff() {
        activity.runOnUiThread(new ActivityTask(this, activity, 3));
    }

    @JavascriptInterface
    public final void seekAbs(long position) {
        // seekAbs and seekRel use the same task with mode 1 and 0. Here the value is an absolute
        // position; in seekRel it is an offset.
        activity.runOnUiThread(new SeekTask(activity, position, 1));
    }

    @JavascriptInterface
    public final void seekControls(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 12));
    }

    @JavascriptInterface
    public final void seekExtras(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 8));
    }

    @JavascriptInterface
    public final void seekRel(long offset) {
        activity.runOnUiThread(new SeekTask(activity, offset, 0));
    }

    @JavascriptInterface
    public final void seniorArchive(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 13));
    }

    @JavascriptInterface
    public final void seniorGuide(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(activity, json, 26));
    }

    @JavascriptInterface
    public final void seniorMode(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 9));
    }

    @JavascriptInterface
    public final void seniorPanel(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 1));
    }

    @JavascriptInterface
    public final void setBufferPreset(String preset) {
        Intrinsics.checkNotNullParameter(preset, "preset");
        activity.runOnUiThread(new WebNoticeTask(activity, preset, 17));
    }

    @JavascriptInterface
    public final void setSkin(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The skin is applied first and then saved, so it takes effect now and the stored JSON can
        // be reapplied later.
        AppUtils.applySkin(json);
        activity.getPrefs().edit().putString("skin", json).apply();
    }

    @JavascriptInterface
    public final void setSpeed(float speed) {
        // Speed and both volume calls share one task class. The last argument selects what the
        // float controls.
        activity.runOnUiThread(new VolumeSetter(activity, speed, 1));
    }

    @JavascriptInterface
    public final void setTheme(String bg, boolean dark) {
        Intrinsics.checkNotNullParameter(bg, "bg");
        activity.runOnUiThread(new MainActivityTask(bg, activity, dark, 0));
    }

    @JavascriptInterface
    public final void setVolume(float volume) {
        activity.runOnUiThread(new VolumeSetter(activity, volume, 0));
    }

    @JavascriptInterface
    public final void shareText(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        activity.runOnUiThread(new WebNoticeTask(activity, t, 24));
    }

    @JavascriptInterface
    public final void shot() {
        activity.runOnUiThread(new ActivityActionTask2(5, activity));
    }

    @JavascriptInterface
    public final boolean sleepBox() {
        AccessibilityService accessibilityService = SleepService.instance;
        if (accessibilityService == null) {
            return false;
        }
        try {
            // Locking needs the accessibility service to be connected. Returns false when no
            // instance exists or the action throws; otherwise the result comes from
            // performGlobalAction.
            return accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public final boolean sleepBoxReady() {
        // True only while the accessibility service instance is set.
        return SleepService.instance != null;
    }

    @JavascriptInterface
    public final void sleepDialog() {
        activity.runOnUiThread(new MainTask(29, activity));
    }

    @JavascriptInterface
    public final void sleepHud(int seconds) {
        activity.runOnUiThread(new ActivityActionTask(seconds, activity));
    }

    @JavascriptInterface
    public final void sleepName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        activity.runOnUiThread(new WebNoticeTask(activity, name, 19));
    }

    @JavascriptInterface
    public final void sleepPrepare() {
        activity.runOnUiThread(new MainTask(21, activity));
    }

    @JavascriptInterface
    public final void sleepRelease() {
        activity.runOnUiThread(new MainTask(23, activity));
    }

    @JavascriptInterface
    public final void speedLabel(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        activity.runOnUiThread(new WebNoticeTask(activity, t, 20));
    }

    @JavascriptInterface
    public final void splashDone() {
        activity.runOnUiThread(new MainTask(15, activity));
    }

    @JavascriptInterface
    public final void stop() {
        activity.runOnUiThread(new ActivityActionTask2(9, activity));
    }

    @JavascriptInterface
    public final String takeRemind() {
        // A one-shot hand-off: the pending reminder is returned once and the field cleared. Later
        // calls return "" until the activity sets a new value.
        String pending = activity.pendingRemind;
        if (pending == null) {
            return "";
        }
        activity.pendingRemind = null;
        return pending;
    }

    @JavascriptInterface
    public final String takeWn() {
        // Same take-once pattern as takeRemind, for the pending watch-next value.
        String pending = activity.pendingWatchNext;
        if (pending == null) {
            return "";
        }
        activity.pendingWatchNext = null;
        return pending;
    }

    @JavascriptInterface
    public final void timeshiftControls(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 3));
    }

    @JavascriptInterface
    public final void timeshiftDialog(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        Activity activity = this.activity;
        activity.runOnUiThread(new DispatchTask(json, activity, this, 10));
    }

    @JavascriptInterface
    public final void tvBurst() {
        activity.runOnUiThread(new ActivityActionTask2(4, activity));
    }

    @JavascriptInterface
    public final void tvFavState(boolean favorite) {
        activity.runOnUiThread(new FlagUpdater(activity, favorite, 11));
    }

    @JavascriptInterface
    public final void tvPanel(boolean visible) {
        activity.runOnUiThread(new FlagUpdater(activity, visible, 2));
    }

    @JavascriptInterface
    public final void tvSeek(int offset) {
        activity.runOnUiThread(new ActivityActionTask(activity, offset, 1));
    }

    @JavascriptInterface
    public final void visSet(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        activity.runOnUiThread(new WebNoticeTask(json, activity, 10));
    }

    @JavascriptInterface
    public final void vodControls(boolean enabled) {
        activity.runOnUiThread(new FlagUpdater(activity, enabled, 14));
    }

    @JavascriptInterface
    public final void vodState(boolean autoNext, String sleepText) {
        Intrinsics.checkNotNullParameter(sleepText, "sleepText");
        // The fields are set and the auto-next preference saved on the calling thread. The UI task
        // then works from the same values.
        activity.autoNextEnabled = autoNext;
        activity.sleepText = sleepText;
        activity.getPrefs().edit().putBoolean("auto_next", autoNext).apply();
        activity.runOnUiThread(new MainActivityTask(activity, sleepText, autoNext));
    }

    @JavascriptInterface
    public final void voiceStart() {
        activity.runOnUiThread(new ActivityActionTask2(6, activity));
    }

    @JavascriptInterface
    public final void watchNext(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Only TV devices handle watch-next. The work runs on a new thread rather than the UI
        // thread, and other devices ignore the call.
        if (activity.isTvDevice()) {
            new Thread(new WebNoticeTask(activity, json, 14)).start();
        }
    }

    @JavascriptInterface
    public final int watchTake() {
        int seconds;
        // The watch counters are read and reset under the activity's lock, so a concurrent start
        // or stop of timing cannot be counted twice or lost.
        synchronized (activity.watchLock) {
            long now = SystemClock.elapsedRealtime();
            long watched = activity.watchedMillis;
            long start = activity.watchStart;
            // Adds the stored milliseconds to the running span, if one is open. For example, 5000
            // stored plus a span started 3500 ms ago gives 8500.
            long total = watched + (start != 0L ? now - start : 0L);
            activity.watchedMillis = 0L;
            // The open span is restarted at now rather than cleared. Timing continues, but the
            // next call counts only time after this one.
            if (start != 0L) {
                activity.watchStart = now;
            }
            // Whole seconds are returned by truncation, so 8500 ms gives 8. The leftover 500 ms is
            // dropped because watchedMillis was already reset to 0.
            seconds = (int) (total / 1000);
        }
        return seconds;
    }

    @JavascriptInterface
    public final void zapInfo(String place, String name, String prog) {
        Intrinsics.checkNotNullParameter(place, "place");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(prog, "prog");
        Activity activity = this.activity;
        // The place, channel name and program text are forwarded unchanged to a UI-thread task.
        activity.runOnUiThread(new QuadDispatchTask(activity, place, name, prog, 2));
    }
}
