/*
 * A click listener that does one of two things by kind: kind 0 sends a command string to the
 * page's onNativePlayer, and any other kind flips a shared boolean and relabels a TextView as a
 * checkbox.
 */
package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                String command = (String) second;
                // Example: command "play" runs onNativePlayer('play'), and only if the page
                // defines it.
                activity.runWebScript("window.onNativePlayer&&onNativePlayer('" + command + "')");
                return;
            }
            default: {
                // The BooleanRef is a mutable holder, so any other code holding the same Ref sees
                // the toggled value.
                Ref.BooleanRef state = (Ref.BooleanRef) first;
                // wasChecked is the old value, so the label shows the new state: ☑ when the flag is now
                // set.
                boolean wasChecked = state.element;
                state.element = !wasChecked;
                ((TextView) second).setText((!wasChecked ? "☑  " : "☐  ").concat("Больше не показывать это окно"));
                return;
            }
        }
    }
}
