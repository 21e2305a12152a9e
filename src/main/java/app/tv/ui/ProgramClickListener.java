/*
 * Handles a tap on a guide programme row according to action. "play" and "live" close the dialog
 * and call the page's onNativePlayer hook with the row's start time. "soon" with enabled set opens
 * a reminder dialog for that start and title. Any other tap toggles the label between 2 and 20
 * lines.
 */
package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

// Click handler for EPG program rows
public final class ProgramClickListener implements View.OnClickListener {

    public final String action;
    public final EmojiDialog controller;
    public final TextView label;
    public final JSONObject json;
    public final boolean enabled;

    public final MainActivity activity;

    public ProgramClickListener(String action, EmojiDialog controller, MainActivity activity, JSONObject jsonObject, boolean enabled, TextView label) {
        this.action = action;
        this.controller = controller;
        this.activity = activity;
        this.json = jsonObject;
        this.enabled = enabled;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        int maxLines;
        try {
            String action = this.action;
            if (Intrinsics.areEqual(action, "play") || Intrinsics.areEqual(action, "live")) {
                this.controller.dismissDialog();
                // The script checks window.onNativePlayer first, so nothing runs if the page lacks
                // it; the argument is "guide:" followed by the long value of "s".
                this.activity.runWebScript("window.onNativePlayer&&onNativePlayer('guide:" + this.json.getLong("s") + "')");
                return;
            }
            // A "soon" row with enabled false falls through to the line toggle.
            if (Intrinsics.areEqual(action, "soon") && this.enabled) {
                MainActivity mainActivity = this.activity;
                long start = this.json.getLong("s");
                String title = this.json.getString("t");
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                mainActivity.showReminderDialog(start, title);
                return;
            }
            TextView textView = this.label;
            // 2 becomes 20, and any other count becomes 2.
            if (textView.getMaxLines() == 2) {
                maxLines = 20;
            } else {
                maxLines = 2;
            }
            textView.setMaxLines(maxLines);
        } catch (Throwable th) {
            // A failure such as a JSONException from a missing "s" or "t" key is rethrown as-is,
            // not wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * The generic cast is erased, so a checked exception escapes without being declared; the
     * return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
