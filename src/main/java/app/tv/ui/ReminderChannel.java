/*
 * Static helpers that build the high-importance notification channel for program reminders and set
 * its light color.
 */
package app.tv.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class ReminderChannel {
    public static NotificationChannel createChannel() {
        // Notifications must post to this same channel id.
        return new NotificationChannel("home_tv_remind", "Напоминания о передачах", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureChannel(NotificationChannel notificationChannel) {
        // Only the light color changes here; the id, name and importance come from createChannel.
        notificationChannel.setLightColor(-11764225);
    }
}
