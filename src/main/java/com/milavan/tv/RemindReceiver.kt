package com.milavan.tv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.tv.ui.ReminderAlarmTask

// Будильник напоминания: показывает его в фоновом потоке; goAsync держит приёмник живым до finish().
class RemindReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID) ?: return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        val pending = goAsync()
        Thread(ReminderAlarmTask(context.applicationContext, id, notificationId, pending)).start()
    }

    companion object {
        const val EXTRA_ID = "remind_id"
        const val EXTRA_NOTIFICATION_ID = "remind_notification_id"

        // Read by ReminderAlarmTask.
        const val requestCode = 0
    }
}
