/*
 * Reacts to a dialog being dismissed, with the action chosen by mode and the two payload fields
 * cast to the types that mode expects. Modes 0 and 1 read a shared Ref.BooleanRef flag. While it
 * is still false, mode 0 resumes the activity's player and playback, and mode 1 runs a stored
 * task. Mode 2 clears the activity's recovery-dialog reference, and any other mode saves the flag
 * as a preference.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.milavan.tv.MainActivity;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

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
                Ref.BooleanRef holder = (Ref.BooleanRef) this.second;
                MainActivity activity = (MainActivity) this.first;
                // A flag already set to true leaves playback alone on dismissal.
                if (!holder.element) {
                    ExoPlayer player = activity.player;
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                    activity.startPlayback();
                    return;
                }
                return;
            case 1:
                Ref.BooleanRef holder2 = (Ref.BooleanRef) this.second;
                Function0 task = (Function0) this.first;
                if (!holder2.element) {
                    task.invoke();
                    return;
                }
                return;
            case 2:
                MainActivity owner = (MainActivity) this.first;
                // Compares by identity with the object stored in second. If recoveryDialog now
                // refers to a different object, neither the field nor the timestamp changes.
                if (owner.recoveryDialog == this.second) {
                    owner.recoveryDialog = null;
                    owner.recoveryDismissedAt = System.currentTimeMillis();
                    return;
                }
                return;
            default:
                SharedPreferences sharedPreferences = (SharedPreferences) this.first;
                Ref.BooleanRef holder3 = (Ref.BooleanRef) this.second;
                // apply() writes in the background, and the stored value is whatever the flag
                // holds at the moment of dismissal.
                sharedPreferences.edit().putBoolean("remind_setup_never", holder3.element).apply();
                return;
        }
    }

    /**
     * Fills the same fields as the other constructor but takes the flag first. Argument order
     * alone selects which constructor is used, and both leave the casting to onDismiss.
     */
    public DismissHandler(Ref.BooleanRef holder, Object first, int mode) {
        this.mode = mode;
        this.second = holder;
        this.first = first;
    }
}
