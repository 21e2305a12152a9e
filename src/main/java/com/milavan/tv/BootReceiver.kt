/*
 * Runs on the boot broadcast: it re-plans all reminders, then starts the reminder service and the
 * catalog alarm on devices that are not TVs. Last, it opens MainActivity if the "autostart" flag
 * in the "kalisha_tv_ui" preferences is true.
 */
package com.milavan.tv

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration

import app.tv.ui.AppUtils
import app.tv.ui.ReminderScheduler

// Запускается при загрузке устройства. Перепланирует напоминания
// и, если включён «автозапуск» в настройках, поднимает приложение.
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ReminderScheduler.rescheduleAll(context)
        // Не на TV: поднимаем службу напоминаний и будильник каталога.
        val isTv = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        // The TV check reads UiModeManager's current mode type. On a TV both calls are skipped,
        // and reminders are still re-planned above.
        if (!isTv) {
            AppUtils.syncRemindService(context)
            AppUtils.scheduleCatalogAlarm(context)
        }
        val prefs = context.getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
        // The flag defaults to false, so a missing key means no launch. A receiver context has no
        // task of its own, so FLAG_ACTIVITY_NEW_TASK is needed. Any exception from startActivity
        // is swallowed, so boot handling still finishes.
        if (prefs.getBoolean("autostart", false)) {
            try {
                context.startActivity(
                    Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) { }
        }
    }
}
