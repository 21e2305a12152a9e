package app.tv.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.milavan.tv.MainActivity;

import g0.e0_2;
import l6.a_2;
import m6.k_2;

/**
 * Modes 0 and 1 act only while the holder's j is false. Mode 2 clears the activity's dialog. Other
 * modes store j as remind_setup_never.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;

    public final Object first;
    public final Object second;

    public DismissHandler(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                k_2 holder = (k_2) this.second;
                MainActivity activity = (MainActivity) this.first;
                int i = MainActivity.defaultIndex;
                // startPlayback runs even when the player is null; only the T(true) call is
                // skipped.
                if (!holder.j) {
                    e0_2 player = activity.player;
                    if (player != null) {
                        player.T(true);
                    }
                    activity.startPlayback();
                    return;
                }
                return;
            case 1:
                k_2 holder2 = (k_2) this.second;
                a_2 task = (a_2) this.first;
                int i2 = MainActivity.defaultIndex;
                if (!holder2.j) {
                    task.c();
                    return;
                }
                return;
            case 2:
                MainActivity owner = (MainActivity) this.first;
                // The reference is cleared only if it still points at this dialog, so dismissing a
                // replaced dialog leaves the newer one set.
                if (owner.dialog == ((EmojiDialog) this.second)) {
                    owner.dialog = null;
                    owner.lastTapTime = System.currentTimeMillis();
                    return;
                }
                return;
            default:
                SharedPreferences sharedPreferences = (SharedPreferences) this.first;
                k_2 holder3 = (k_2) this.second;
                int i3 = MainActivity.defaultIndex;
                // apply() writes asynchronously, and the flag is stored whether it is true or
                // false.
                sharedPreferences.edit().putBoolean("remind_setup_never", holder3.j).apply();
                return;
        }
    }

    /**
     * This takes the holder first but fills the same fields as the other constructor.
     */
    public DismissHandler(k_2 holder, Object first, int mode) {
        this.mode = mode;
        this.second = holder;
        this.first = first;
    }
}
