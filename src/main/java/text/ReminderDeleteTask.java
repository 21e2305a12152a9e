package text;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.tv.ui.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Tells the backend that a reminder was deleted on this device. Runs on a worker thread; a failed
 * request is dropped, the local list is already updated.
 */
public final class ReminderDeleteTask implements Function0<Unit> {
    public final String deviceId;
    public final String reminderId;

    public ReminderDeleteTask(String deviceId, String reminderId) {
        this.deviceId = deviceId;
        this.reminderId = reminderId;
    }

    @Override
    public final Unit invoke() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/api/ktv/remind?device="
                    + deviceId + "&id=" + URLEncoder.encode(reminderId, "UTF-8")).openConnection();
            c.setRequestMethod("DELETE");
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            AppUtils.applyHeaders(c, deviceId);
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
        }
        return Unit.INSTANCE;
    }
}
