package app.tv.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.milavan.tv.MainActivity;

import m6.k_2;
import m6.n_2;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final k_2 state;
    public final n_2 holder;
    public final EmojiDialog dialog;

    public DialogKeyListener(k_2 state, n_2 holder, EmojiDialog dialog) {
        this.state = state;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        int i = MainActivity.defaultIndex;
        // 4 is KEYCODE_BACK and 1 is ACTION_UP, so only the release of Back is handled.
        if (keyCode == 4 && event.getAction() == 1) {
            k_2 state = this.state;
            // With the flag clear, Back sets it and moves focus to holder.k. Only a Back with the
            // flag already set dismisses. Both paths consume the key.
            if (!state.j) {
                state.j = true;
                View view = (View) holder.k;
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
