/*
 * Runs NetworkDiagnostics.diagnose for a URL, offset and length, then hands the outcome to the UI
 * thread as a DispatchTask tagged with requestId.
 */
package app.tv.ui;

import android.content.Context;

import com.milavan.tv.MainActivity;

import app.events.DispatchTask;
import kotlin.jvm.internal.Intrinsics;

public final class LoadTask implements Runnable {
    public final MainActivity activity;
    public final long length;
    public final int requestId;
    public final long startOffset;
    public final String url;

    public LoadTask(MainActivity activity, String url, long startOffset, long length, int requestId) {
        this.activity = activity;
        this.url = url;
        this.startOffset = startOffset;
        this.length = length;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        DiagnosisResult result = null;
        try {
            Context applicationContext = this.activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // Any Throwable, including an Error, leaves result null, and the DispatchTask is still
            // posted, so each run answers its requestId, possibly with null.
            result = NetworkDiagnostics.diagnose(applicationContext, this.url, this.startOffset, this.length, this.activity.isTvDevice());
        } catch (Throwable th) {
        }
        MainActivity activity = this.activity;
        activity.runOnUiThread(new DispatchTask(activity, result, this.requestId));
    }
}
