/*
 * Tells the page that a guide reminder has fired, by calling onNativePlayer with a
 * 'guideRemind:<startMs>:<offset>' message, and only if the page defines that function.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GuideRemindTask implements Function0 {

    public final MainActivity activity;
    public final long startMs;
    public final int offset;

    public GuideRemindTask(MainActivity activity, long startMs, int offset) {
        this.activity = activity;
        this.startMs = startMs;
        this.offset = offset;
    }

    @Override
    public final Object invoke() {
        // Appending the char ':' adds a colon. For example, startMs 90000 and offset 2 give
        // 'guideRemind:90000:2'.
        this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('guideRemind:" + this.startMs + ':' + this.offset + "')");
        return Unit.INSTANCE;
    }
}
