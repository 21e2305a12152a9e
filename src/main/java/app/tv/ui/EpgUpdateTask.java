package app.tv.ui;

import android.content.Context;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Builds address and id lists from JSON and refreshes the guide. The page is always answered
 * through onNativeEpg, with either {ok:true,n:...} or {ok:false,error:...}.
 */
public final class EpgUpdateTask implements Function0 {
    public final String urlsJson;
    public final String idsJson;
    public final MainActivity activity;
    public final String pid;
    public final String userAgent;
    public final boolean force;

    public EpgUpdateTask(String urlsJson, String idsJson, MainActivity mainActivity, String pid, String userAgent, boolean force) {
        this.urlsJson = urlsJson;
        this.idsJson = idsJson;
        this.activity = mainActivity;
        this.pid = pid;
        this.userAgent = userAgent;
        this.force = force;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            JSONObject result;
            try {
                // Addresses must be a JSON array of strings. A parse failure becomes an error
                // result sent to the page, not an exception.
                JSONArray urlArray = new JSONArray(urlsJson);
                IntRange range = RangesKt.until(0, urlArray.length());
                ArrayList urls = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator it = range.iterator();
                while (it.hasNext()) {
                    urls.add(urlArray.getString(((IntIterator) it).nextInt()));
                }
                JSONArray idArray = new JSONArray(idsJson);
                HashSet epgIds = new HashSet();
                int length = idArray.length();
                for (int index = 0; index < length; index++) {
                    String string = idArray.getString(index);
                    // Ids are lowercased with Locale.ROOT, so entries differing only in case
                    // collapse into one set element.
                    String lowerCase = string.toLowerCase(Locale.ROOT);
                    epgIds.add(lowerCase);
                }
                JSONObject okResult = new JSONObject().put("ok", true);
                Context applicationContext = activity.getApplicationContext();
                result = okResult.put("n", EpgLoader.refreshGuide(applicationContext, pid, urls, userAgent, epgIds, force, new RemoteOpenTask(activity, pid, 2)));
            } catch (Throwable th) {
                JSONObject errorResult = new JSONObject().put("ok", false);
                String simpleName = th.getClass().getSimpleName();
                String message = th.getMessage();
                if (message == null) {
                    message = "";
                }
                result = errorResult.put("error", simpleName + ": " + message);
            }
            // pid is embedded as a quoted JS string literal, and the result as raw JSON
            // text. The && guard skips the call when the page defines no onNativeEpg.
            activity.runWebScript("window.onNativeEpg&&onNativeEpg(" + JSONObject.quote(pid) + ", " + result + ")");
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
