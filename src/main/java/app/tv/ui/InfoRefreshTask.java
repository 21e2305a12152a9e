package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class InfoRefreshTask implements Runnable {

    public final EmojiDialog $dlg;
    public final TextView $info;
    public final MainActivity this$0;
    public final long $start;
    public final JSONObject $cur;
    public final String $chName;
    public final String $prName;

    public InfoRefreshTask(EmojiDialog dlg, TextView textView, MainActivity mainActivity, long start, JSONObject cur, String chName, String prName) {
        this.$dlg = dlg;
        this.$info = textView;
        this.this$0 = mainActivity;
        this.$start = start;
        this.$cur = cur;
        this.$chName = chName;
        this.$prName = prName;
    }

    /**
     * Refreshes the schedule text every 15 s. The task reposts itself, so the isShowing check is
     * the only thing that ends the loop after dismissal.
     */
    @Override
    public final void run() {
        if (!this.$dlg.dialog.isShowing()) return;
        // A null $info skips the text update but keeps the loop going.
        if (this.$info != null) {
            this.$info.setText(MainActivity.buildScheduleText(this.$start, this.$cur, this.$chName, this.$prName));
        }
        View view = this.this$0.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            view = null;
        }
        view.postDelayed(this, 15000L);
    }
}
