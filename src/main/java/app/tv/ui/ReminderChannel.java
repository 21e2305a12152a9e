package app.tv.ui;

import android.app.NotificationChannel;

public abstract class ReminderChannel {
    public static NotificationChannel createChannel() {
        // Importance 4 is IMPORTANCE_HIGH. Notifications must post to this same channel id.
        return new NotificationChannel("home_tv_remind", (CharSequence) "Напоминания о передачах", 4);
    }

    public static void configureChannel(NotificationChannel notificationChannel) {
        notificationChannel.setLightColor(-11764225);
    }
}
