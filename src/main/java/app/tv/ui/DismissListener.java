package app.tv.ui;

import android.content.DialogInterface;

import com.milavan.tv.MainActivity;

import functions.Task;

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
        // Kinds 0 and 1 both run the task if it is non-null. Any other kind requires target to be
        // a MainActivity.
        switch (kind) {
            case 0:
                Task task = (Task) target;
                int index = MainActivity.defaultIndex;
                if (task != null) {
                    task.call();
                    return;
                }
                return;
            case 1:
                Task task2 = (Task) target;
                int index2 = MainActivity.defaultIndex;
                if (task2 != null) {
                    task2.call();
                    return;
                }
                return;
            default:
                ((MainActivity) target).reminderLabels.clear();
                return;
        }
    }
}
