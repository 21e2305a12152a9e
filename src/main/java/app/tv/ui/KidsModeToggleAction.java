/*
 * Closes the kids-mode dialog and tells the web page to set kids mode to the opposite of the
 * stored state.
 */
package app.tv.ui;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class KidsModeToggleAction implements Function0 {
    public final boolean enabled;
    public final EmojiDialog dialog;
    public final MainActivity activity;

    public KidsModeToggleAction(EmojiDialog dialog, MainActivity mainActivity, boolean enabled) {
        this.dialog = dialog;
        this.activity = mainActivity;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        this.dialog.dismissDialog();
        // The negated flag is sent, so a task built with enabled true calls
        // onNativeKidsSet(false); the dialog is dismissed before the script runs.
        activity.runWebScript("window.onNativeKidsSet&&onNativeKidsSet(" + !enabled + ")");
        return Unit.INSTANCE;
    }
}
