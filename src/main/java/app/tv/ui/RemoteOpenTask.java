package app.tv.ui;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Tag 0 (json, activity): sends the page's "open on another device" request to the backend on a
 * worker thread, then toasts the result. Tag 1 (activity, payload): opens the reminder's channel
 * by handing the payload to the page (ActivityTask 0). Tag 2 (activity, pid, 2): EpgCacheListener
 * that tells the page the cached guide of pid can be read.
 */
public final class RemoteOpenTask implements Function0<Unit>, EpgCacheListener {
    public final int tag;
    public final MainActivity activity;
    public final Object value;

    public RemoteOpenTask(String json, MainActivity activity) {
        this.tag = 0;
        this.activity = activity;
        this.value = json;
    }

    public RemoteOpenTask(MainActivity activity, JSONObject payload) {
        this.tag = 1;
        this.activity = activity;
        this.value = payload;
    }

    public RemoteOpenTask(MainActivity activity, String pid, int tag) {
        this.tag = tag;
        this.activity = activity;
        this.value = pid;
    }

    @Override
    public final Unit invoke() {
        switch (tag) {
            case 0: {
                boolean ok = false;
                try {
                    String deviceId = activity.getAndroidId();
                    HttpURLConnection c = (HttpURLConnection) new URL(
                            "https://backend.example/api/ktv/remote-open?device=" + deviceId).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setConnectTimeout(8000);
                    c.setReadTimeout(8000);
                    c.setRequestProperty("Content-Type", "application/json");
                    AppUtils.applyHeaders(c, deviceId);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(((String) value).getBytes(StandardCharsets.UTF_8));
                    }
                    int code = c.getResponseCode();
                    ok = code >= 200 && code < 300;
                    c.disconnect();
                } catch (Exception e) {
                }
                // ActivityActionTask's default action toasts «Отправлено» for a positive value.
                activity.runOnUiThread(new ActivityActionTask(activity, ok ? 1 : 0, 2));
                return Unit.INSTANCE;
            }
            case 1:
                activity.runOnUiThread(new ActivityTask(activity, value, 0));
                return Unit.INSTANCE;
            default:
                onCacheLoaded();
                return Unit.INSTANCE;
        }
    }

    @Override
    public final void onCacheLoaded() {
        activity.runWebScript("window.onNativeEpg&&onNativeEpg(" + JSONObject.quote((String) value)
                + ", {ok:true,cache:true})");
    }
}
