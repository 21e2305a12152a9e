/*
 * Runs a broadcast receiver's pending reminder work: it fires the reminder for the given key and
 * notification id, then finishes the receiver's PendingResult whether or not firing succeeded.
 */
package app.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class ReminderAlarmTask implements Runnable {
    public final Context context;
    public final String reminderKey;
    public final int notificationId;
    public final BroadcastReceiver.PendingResult pendingResult;

    public ReminderAlarmTask(Context context, String reminderKey, int notificationId, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.reminderKey = reminderKey;
        this.notificationId = notificationId;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        try {
            ReminderScheduler.INSTANCE.fireReminder(notificationId, context, reminderKey);
        } finally {
            // finish sits in finally so the broadcast is released even when fireReminder throws.
            pendingResult.finish();
        }
    }
}
