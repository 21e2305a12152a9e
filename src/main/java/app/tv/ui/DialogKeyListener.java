package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final Ref.BooleanRef backPressed;
    public final Ref.ObjectRef focusTarget;
    public final EmojiDialog dialog;

    public DialogKeyListener(Ref.BooleanRef backPressed, Ref.ObjectRef focusTarget, EmojiDialog dialog) {
        this.backPressed = backPressed;
        this.focusTarget = focusTarget;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the release of Back is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Ref.BooleanRef backPressed = this.backPressed;
            // With the flag clear, Back sets it and moves focus to focusTarget.element. Only a Back with the
            // flag already set dismisses. Both paths consume the key.
            if (!backPressed.element) {
                backPressed.element = true;
                View view = (View) focusTarget.element;
                if (view != null) {
                    view.requestFocus();
                }
                return true;
            }
            dialog.dismissDialog();
            return true;
        }
        return false;
    }
}
