package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Dialog key handler that moves state.element between 5 and 60 in steps of 5 and refreshes the warning
 * labels after every change.
 */
public final class KeyAdjustListener implements DialogInterface.OnKeyListener {
    public final Ref.IntRef state;

    public final MainActivity activity;

    public final TextView valueView;

    public final TextView titleView;

    public final long timestamp;

    public KeyAdjustListener(long timestamp, TextView titleView, TextView valueView, MainActivity activity,
            Ref.IntRef state) {
        this.state = state;
        this.titleView = titleView;
        this.valueView = valueView;
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        int defaultIndex = MainActivity.defaultIndex;
        // Only key-down (action 0) is handled; other actions return false, so each press changes
        // the value once.
        if (event.getAction() != 0)
            return false;
        Ref.IntRef state = this.state;
        TextView titleView = this.titleView;
        TextView valueView = this.valueView;
        MainActivity activity = this.activity;
        long timestamp = this.timestamp;
        int step;
        // Keys 19 and 166 fall through to the increase at the bottom, 20 and 167 decrease, and any
        // other key returns false so the dialog handles it.
        if (code != 19) {
            if (code == 20) {
                // step down by 5, never below 5
                step = state.element - 5;
                // Clamping also covers values off the 5 grid: 8 becomes 3 and is raised to 5.
                state.element = step >= 5 ? step : 5;
                MainActivity.updateReminderLabels(timestamp, titleView, valueView, activity, state);
                return true;
            }
            if (code != 166) {
                if (code != 167)
                    return false;
                step = state.element - 5;
                state.element = step >= 5 ? step : 5;
                MainActivity.updateReminderLabels(timestamp, titleView, valueView, activity, state);
                return true;
            }
        }
        // step up by 5, never above 60
        step = state.element + 5;
        state.element = step > 60 ? 60 : step;
        MainActivity.updateReminderLabels(timestamp, titleView, valueView, activity, state);
        return true;
    }
}
