package com.milavan.tv

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings

import app.tv.ui.AppUtils

// Срабатывает по будильнику каталога. На TV ничего не делает; на остальных
// устройствах переставляет будильник и в фоне обрабатывает каталог для устройства.
class CatalogAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val isTv = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        if (isTv) return

        // Сразу переставляем будильник на следующий раз.
        AppUtils.scheduleCatalogAlarm(context)

        val device = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // A null id becomes "" through orEmpty, and an empty id skips the sync.
        if (device.isEmpty()) return
        // Работа — в фоновом потоке; goAsync держит приёмник живым до finish().
        val pending = goAsync()
        Thread {
            try {
                AppUtils.syncCatalog(context, device)
            } finally {
                // Done in finally so the pending broadcast is released even if syncCatalog throws.
                pending.finish()
            }
        }.start()
    }
}
