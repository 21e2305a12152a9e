/*
 * Kotlin function object holding one reminder's details. Invoking it packs them into a JSON object
 * and hands that, with the device id, to ReminderScheduler.post. The work happens only when invoke
 * is called, so the request can be built now and sent later.
 */
package app.tv.ui;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class RemindRequest implements Function0<Unit> {
    public final String deviceId;
    public final String id;
    public final long startTime;
    public final long endTime;
    public final String title;
    public final String channel;
    public final String programId;
    public final String tvgId;
    public final String logo;
    public final String reason;
    public final int lead;
    public final int count;
    public final int gap;

    /**
     * Stores the arguments as given and checks none of them. JSONObject.put removes a key whose
     * value is null, so null strings are left out of the request.
     */
    public RemindRequest(String deviceId, String id, long startTime, long endTime, String title, String channel, String programId, String tvgId, String logo, String reason, int lead, int count, int gap) {
        this.deviceId = deviceId;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.channel = channel;
        this.programId = programId;
        this.tvgId = tvgId;
        this.logo = logo;
        this.reason = reason;
        this.lead = lead;
        this.count = count;
        this.gap = gap;
    }

    /**
     * Builds the reminder request and posts it together with the device id. Unit.INSTANCE is
     * returned only after post returns without throwing.
     */
    @Override
    public final Unit invoke() {
        // Any throwable from building or posting leaves through sneakyThrow, so callers get the
        // original exception, checked or not, rather than a wrapper.
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = this.deviceId;
            // The keys are short names: ts and te carry startTime and endTime, pid the programId,
            // tvg the tvgId, why the reason, and n the count.
            JSONObject request = jsonObject.put("device_id", deviceId).put("id", id).put("ts", startTime).put("te", endTime).put("title", title)
                    .put("ch", channel).put("pid", programId).put("tvg", tvgId).put("logo", logo).put("why", reason).put("lead", lead).put("n", count)
                    .put("gap", gap);
            Intrinsics.checkNotNullExpressionValue(request, "put(...)");
            // The device id goes both into the body and as a separate argument to post.
            ReminderScheduler.post("https://tv-service.example/api/ktv/remind", deviceId, request);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and thrown propagates
        // unchanged. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
