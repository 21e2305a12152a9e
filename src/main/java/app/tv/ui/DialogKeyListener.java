package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final Ref.BooleanRef state;
    public final Ref.ObjectRef holder;
    public final EmojiDialog dialog;

    public DialogKeyListener(Ref.BooleanRef state, Ref.ObjectRef holder, EmojiDialog dialog) {
        this.state = state;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        int i = MainActivity.defaultIndex;
        // 4 is KEYCODE_BACK and 1 is ACTION_UP, so only the release of Back is handled.
        if (keyCode == 4 && event.getAction() == 1) {
            Ref.BooleanRef state = this.state;
            // With the flag clear, Back sets it and moves focus to holder.element. Only a Back with the
            // flag already set dismisses. Both paths consume the key.
            if (!state.element) {
                state.element = true;
                View view = (View) holder.element;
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
