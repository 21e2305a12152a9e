/*
 * On invoke, closes the dialog, resets the overlay and then asks the page to open a guide entry
 * for the stored channel and program, in that order.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GuideAction implements Function0 {
    public final EmojiDialog dialog;
    public final MainActivity activity;
    public final long channel;
    public final long program;

    public GuideAction(EmojiDialog dialog, MainActivity activity, long channel, long program) {
        this.dialog = dialog;
        this.activity = activity;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public final Object invoke() {
        dialog.dismissDialog();
        activity.resetOverlay(false, false);
        // Example: channel 5 and program 42 send 'guide:5:42', and only if the page defines
        // onNativePlayer.
        activity.runWebScript("window.onNativePlayer&&onNativePlayer('guide:" + channel + ":" + program + "')");
        return Unit.INSTANCE;
    }
}
