package app.support;

import android.view.View;
import android.widget.TextView;

import app.tv.ui.EmojiDialog;
import app.tv.ui.EmojiDialogKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** Check-box row: a click flips the value, redraws the box and reports the new value. */
public final class CheckBoxToggleListener implements View.OnClickListener {
    public final Ref.BooleanRef checked;
    public final Function1 onToggle;
    public final TextView check;
    public final EmojiDialog dialog;

    // The last argument is the tag of the merged lambda; this class has one job.
    public CheckBoxToggleListener(Ref.BooleanRef checked, Function1 onToggle, TextView check, EmojiDialog dialog, int tag) {
        this.checked = checked;
        this.onToggle = onToggle;
        this.check = check;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        checked.element = !checked.element;
        EmojiDialogKt.styleOptionView(check, checked, dialog);
        onToggle.invoke(checked.element);
    }
}
