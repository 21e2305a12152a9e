/*
 * Feeds hardware key presses from a PIN dialog into a digit buffer shared with whoever built this
 * listener. Digit keys from the main row and the numpad are turned into characters '0' to '9' and
 * passed, with the buffer, callback, done flag, dialog and both text views, to
 * MainActivity.onPinDigit, which handles the entry. Delete shortens the buffer and redraws the
 * display through MainActivity.renderPin.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class PinKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final StringBuilder buffer;
    public final Function1 onEnter;
    public final Ref.BooleanRef done;
    public final EmojiDialog dialog;
    public final android.widget.TextView hint;
    public final android.widget.TextView display;

    public PinKeyListener(StringBuilder buffer, Function1 onEnter, Ref.BooleanRef done, EmojiDialog dialog, android.widget.TextView hint, android.widget.TextView display) {
        this.buffer = buffer;
        this.onEnter = onEnter;
        this.done = done;
        this.dialog = dialog;
        this.hint = hint;
        this.display = display;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(android.content.DialogInterface dialogInterface, int code, KeyEvent event) {
        // Only key-down (ACTION_DOWN) is handled, so one press adds one digit. Key-up and other keys
        // return false and pass on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 7..16: digit keys 0-9
            if (KeyEvent.KEYCODE_0 <= code && code <= KeyEvent.KEYCODE_9) {
                // code + 41 maps KEYCODE_0 (7) to 48, the character '0', up to KEYCODE_9 (16)
                // giving '9'.
                MainActivity.onPinDigit(this.buffer, this.onEnter, this.done, this.dialog, this.hint, this.display, (char) (code + 41));
                return true;
            }
            // 144..153: numpad keys 0-9
            if (KeyEvent.KEYCODE_NUMPAD_0 <= code && code <= KeyEvent.KEYCODE_NUMPAD_9) {
                // code - 96 maps KEYCODE_NUMPAD_0 (144) to 48, '0', up to NUMPAD_9 (153) giving
                // '9'.
                MainActivity.onPinDigit(this.buffer, this.onEnter, this.done, this.dialog, this.hint, this.display, (char) (code - 96));
                return true;
            }
            // 67: delete
            if (code == KeyEvent.KEYCODE_DEL) {
                // Delete on an empty buffer changes nothing but is still consumed.
                if (this.buffer.length() > 0) {
                    this.buffer.setLength(this.buffer.length() - 1);
                    MainActivity.renderPin(this.display, this.buffer);
                }
                return true;
            }
        }
        return false;
    }
}
