/*
 * Builds the click action for one PIN keypad key. It shares the typed buffer, the display, the
 * completion flag, the dialog and the hint with the other keys of the same keypad, so all keys
 * edit one PIN.
 */
package app.tv.ui;

import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Handles one keypad key. This key removes the last buffered character; every other key passes its
 * first character to MainActivity.onPinDigit.
 */
public final class KeypadKeyAction implements Function0 {
    public final StringBuilder buffer;
    public final Ref.BooleanRef done;
    public final TextView display;
    public final EmojiDialog dialog;
    public final String key;
    public final TextView hint;
    public final Function1 onEnter;

    public KeypadKeyAction(String key, StringBuilder buffer, TextView display, Function1 onEnter, Ref.BooleanRef done, EmojiDialog dialog, TextView hint) {
        this.key = key;
        this.buffer = buffer;
        this.display = display;
        this.onEnter = onEnter;
        this.done = done;
        this.dialog = dialog;
        this.hint = hint;
    }

    @Override
    public final Object invoke() {
        if (Intrinsics.areEqual(this.key, "\u232b")) {
            // Deleting from an empty buffer does nothing, and the display is only re-rendered when
            // a character was actually removed.
            if (this.buffer.length() > 0) {
                this.buffer.setLength(this.buffer.length() - 1);
                MainActivity.renderPin(this.display, this.buffer);
            }
        } else {
            // Only the key's first character is passed on, so an empty key string would throw at
            // charAt(0).
            MainActivity.onPinDigit(this.buffer, this.onEnter, this.done, this.dialog, this.hint, this.display, this.key.charAt(0));
        }
        // Returns Unit because the class fulfils Kotlin's Function0 contract.
        return Unit.INSTANCE;
    }
}
