/*
 * Runs one UI action on MainActivity, picked by the action code. Code 0 uses value to restore
 * controls on tab 0, hide controls on tab 1, or dim the screen. Code 1 takes value as a seek
 * position, turns on seek preview, restarts the 5000 ms preview end, reposts the progress task and
 * refreshes the controls. Any other code shows a long toast whose text depends on the sign of
 * value. Everything runs on the activity's own fields, with webView as the view that queues the
 * tasks.
 */
package app.tv.ui;

import android.view.View;
import android.widget.Toast;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityActionTask implements Runnable {
    public final int action;
    public final int value;
    public final MainActivity activity;

    /**
     * Fixes action to 0, so this task only switches the dim, control and tab state according to
     * value.
     */
    public ActivityActionTask(int value, MainActivity mainActivity) {
        this.action = 0;
        this.value = value;
        this.activity = mainActivity;
    }

    /**
     * Takes the action code explicitly: 1 treats value as a seek position, and any code other than
     * 0 or 1 shows the send-result toast.
     */
    public ActivityActionTask(MainActivity mainActivity, int value, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.action;
        int value = this.value;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                // For example, value 0 clears the dim and shows controls on tab 0, value 1 hides
                // controls and selects tab 1, and value 2 or -1 dims the screen.
                if (value != 0) {
                    if (value != 1) {
                        mainActivity.setDimmed(true);
                        return;
                    } else {
                        mainActivity.showControls(false);
                        mainActivity.selectTab(1);
                        return;
                    }
                }
                // The dim is cleared before the controls are shown, and only when the screen is
                // dimmed.
                if (mainActivity.dimmed) {
                    mainActivity.setDimmed(false);
                }
                mainActivity.showControls(true);
                mainActivity.selectTab(0);
                return;
            case 1:
                // The position and seekPreview are set before the tasks are rescheduled, so the
                // posted progressTask and the updateControls call below read the new position.
                mainActivity.progressPosition = value;
                ActivityPeriodicTask progressTask = mainActivity.progressTask;
                Runnable endSeekPreviewTask = mainActivity.endSeekPreviewTask;
                mainActivity.seekPreview = true;
                View view = mainActivity.webView;
                if (view == null) {
                    // A null webView throws the Kotlin uninitialized-property error for web, so
                    // the throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // Removed before reposting so only one pending endSeekPreviewTask exists, due 5000 ms from
                // now.
                view.removeCallbacks(endSeekPreviewTask);
                View view2 = mainActivity.webView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                view2.postDelayed(endSeekPreviewTask, 5000L);
                View view3 = mainActivity.webView;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // Cancels any queued progress task so it runs only once, on the next loop pass.
                view3.removeCallbacks(progressTask);
                View view4 = mainActivity.webView;
                if (view4 != null) {
                    view4.post(progressTask);
                    // Controls refresh at once rather than waiting for the posted progress task.
                    mainActivity.updateControls();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
            default:
                // A positive value means the send worked. Zero or a negative value shows the
                // failure text.
                Toast.makeText(mainActivity, value > 0 ? "Отправлено" : "Не получилось отправить", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
