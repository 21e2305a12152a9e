package app.tv.ui;

import android.content.Context;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Builds channel and program lists from JSON and refreshes the guide. The page is always answered
 * through onNativeEpg, with either {ok:true,n:...} or {ok:false,error:...}.
 */
public final class EpgUpdateTask implements Function0 {
    public final String channels;
    public final String programs;
    public final MainActivity activity;
    public final String requestId;
    public final String date;
    public final boolean flag;

    public EpgUpdateTask(String channels, String programs, MainActivity mainActivity, String requestId, String date, boolean flag) {
        this.channels = channels;
        this.programs = programs;
        this.activity = mainActivity;
        this.requestId = requestId;
        this.date = date;
        this.flag = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            JSONObject result;
            String channels = this.channels;
            String programs = this.programs;
            MainActivity mainActivity = this.activity;
            String requestId = this.requestId;
            String date = this.date;
            boolean flag = this.flag;
            try {
                // Channels must be a JSON array of strings. A parse failure becomes an error
                // result sent to the page, not an exception.
                JSONArray channelArray = new JSONArray(channels);
                IntRange range = RangesKt.until(0, channelArray.length());
                ArrayList channelList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    channelList.add(channelArray.getString(((IntIterator) it).nextInt()));
                }
                JSONArray programArray = new JSONArray(programs);
                HashSet programSet = new HashSet();
                int length = programArray.length();
                for (int index = 0; index < length; index++) {
                    String string = programArray.getString(index);
                    // Names are lowercased with Locale.ROOT, so entries differing only in case
                    // collapse into one set element.
                    String lowerCase = string.toLowerCase(Locale.ROOT);
                    programSet.add(lowerCase);
                }
                JSONObject okResult = new JSONObject().put("ok", true);
                ConcurrentHashMap cache = EpgLoader.programCache;
                Context applicationContext = mainActivity.getApplicationContext();
                result = okResult.put("n", EpgLoader.refreshGuide(applicationContext, requestId, channelList, date, programSet, flag, new RemoteOpenTask(mainActivity, requestId, 2)));
            } catch (Throwable th) {
                JSONObject errorResult = new JSONObject().put("ok", false);
                String simpleName = th.getClass().getSimpleName();
                String message = th.getMessage();
                if (message == null) {
                    message = "";
                }
                result = errorResult.put("error", simpleName + ": " + message);
            }
            int i = MainActivity.defaultIndex;
            // requestId is embedded as a quoted JS string literal, and the result as raw JSON
            // text. The && guard skips the call when the page defines no onNativeEpg.
            mainActivity.runWebScript("window.onNativeEpg&&onNativeEpg(" + JSONObject.quote(requestId) + ", " + result + ")");
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
