/*
 * Keeps a dialog's schedule text current. Each run rebuilds the text with
 * MainActivity.buildScheduleText from the same start, program, channel name and time label, then
 * reposts itself on the WebView 15 seconds later. The loop ends the first time a run finds the
 * dialog no longer showing, because it returns before reposting.
 */
package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class InfoRefreshTask implements Runnable {

    public final EmojiDialog dialog;
    public final TextView infoView;
    public final MainActivity activity;
    public final long start;
    public final JSONObject program;
    public final String channelName;
    public final String timeLabel;

    public InfoRefreshTask(EmojiDialog dialog, TextView infoView, MainActivity mainActivity, long start, JSONObject program, String channelName, String timeLabel) {
        this.dialog = dialog;
        this.infoView = infoView;
        this.activity = mainActivity;
        this.start = start;
        this.program = program;
        this.channelName = channelName;
        this.timeLabel = timeLabel;
    }

    @Override
    public final void run() {
        // The only exit from the loop. Once the dialog closes, this run neither updates the text
        // nor reposts.
        if (!this.dialog.dialog.isShowing()) return;
        // A null infoView skips the text update but keeps the loop going.
        if (this.infoView != null) {
            this.infoView.setText(MainActivity.buildScheduleText(this.start, this.program, this.channelName, this.timeLabel));
        }
        View view = this.activity.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
        }
        // Reposts this same instance, so at most one refresh per started loop is pending. 15000 ms
        // gives a 15-second refresh.
        view.postDelayed(this, 15000L);
    }
}
