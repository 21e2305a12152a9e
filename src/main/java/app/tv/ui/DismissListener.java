/*
 * Dialog dismiss handler whose kind chooses the reaction. Kinds 0 and 1 both run the optional
 * Function0 held in target, and any other kind treats target as MainActivity and clears its
 * reminderLabels.
 */
package app.tv.ui;

import android.content.DialogInterface;

import com.milavan.tv.MainActivity;

import kotlin.jvm.functions.Function0;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // A null target means there is no callback, and the dismiss is otherwise ignored.
                Function0 task = (Function0) target;
                if (task != null) {
                    task.invoke();
                    return;
                }
                return;
            case 1:
                Function0 task2 = (Function0) target;
                if (task2 != null) {
                    task2.invoke();
                    return;
                }
                return;
            // Here target must be a MainActivity, or the cast throws ClassCastException.
            default:
                ((MainActivity) target).reminderLabels.clear();
                return;
        }
    }
}
