package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Dialog key handler that moves lead.element between 5 and 60 in steps of 5 and refreshes the warning
 * labels after every change.
 */
public final class KeyAdjustListener implements DialogInterface.OnKeyListener {
    public final Ref.IntRef lead;

    public final MainActivity activity;

    public final TextView valueView;

    public final TextView titleView;

    public final long startMs;

    public KeyAdjustListener(long startMs, TextView titleView, TextView valueView, MainActivity activity,
            Ref.IntRef lead) {
        this.lead = lead;
        this.titleView = titleView;
        this.valueView = valueView;
        this.activity = activity;
        this.startMs = startMs;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
        // Only key-down is handled; other actions return false, so each press changes
        // the value once.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        Ref.IntRef lead = this.lead;
        TextView titleView = this.titleView;
        TextView valueView = this.valueView;
        MainActivity activity = this.activity;
        long startMs = this.startMs;
        int step;
        // DPAD up and channel up fall through to the increase at the bottom, down keys decrease, and any
        // other key returns false so the dialog handles it.
        if (code != KeyEvent.KEYCODE_DPAD_UP) {
            if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                // step down by 5, never below 5
                step = lead.element - 5;
                // Clamping also covers values off the 5 grid: 8 becomes 3 and is raised to 5.
                lead.element = step >= 5 ? step : 5;
                MainActivity.updateReminderLabels(startMs, titleView, valueView, activity, lead);
                return true;
            }
            if (code != KeyEvent.KEYCODE_CHANNEL_UP) {
                if (code != KeyEvent.KEYCODE_CHANNEL_DOWN)
                    return false;
                step = lead.element - 5;
                lead.element = step >= 5 ? step : 5;
                MainActivity.updateReminderLabels(startMs, titleView, valueView, activity, lead);
                return true;
            }
        }
        // step up by 5, never above 60
        step = lead.element + 5;
        lead.element = step > 60 ? 60 : step;
        MainActivity.updateReminderLabels(startMs, titleView, valueView, activity, lead);
        return true;
    }
}
