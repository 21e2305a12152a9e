package app.tv.ui;

import android.view.View;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Kind 0 sends a string to the page. Any other kind toggles a checkbox label.
 */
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
                MainActivity self = (MainActivity) first;
                String url = (String) second;
                int index = MainActivity.defaultIndex;
                // second is inserted between single quotes without escaping.
                self.runWebScript("window.onNativePlayer&&onNativePlayer('" + url + "')");
                return;
            }
            default: {
                Ref.BooleanRef state = (Ref.BooleanRef) first;
                int index = MainActivity.defaultIndex;
                // z is the old value, so the label shows the new state: ☑ when the flag is now
                // set.
                boolean z = state.element;
                state.element = !z;
                ((TextView) second).setText((!z ? "☑  " : "☐  ").concat("Больше не показывать это окно"));
                return;
            }
        }
    }
}
