/*
 * Keeps a foreground notification listing upcoming reminders and refreshes it every minute while
 * reminders exist. onCreate makes the low-importance channel on Android 8+ and enters the
 * foreground with a first notification. Each onStartCommand then does one of two things. If
 * AppUtils reports no pending reminders, it stops the service. Otherwise it re-plans all
 * reminders, re-posts the notification and restarts the tick. buildNotification reads the list
 * from ReminderScheduler and is shared by onCreate, onStartCommand and refreshTask, which all run
 * on the main thread. onDestroy removes the tick so no callback outlives the service.
 */
package com.milavan.tv

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import app.tv.ui.AppUtils
import app.tv.ui.ReminderScheduler

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

// ============================================================
//  RemindService — телефонная служба напоминаний.
//
//  Держит foreground-уведомление со списком предстоящих
//  напоминаний и обновляет его, пока напоминания есть.
//  Запуском первым делом всё перепланирует под актуальный список.
// ============================================================
class RemindService : Service() {

    /**
     * The handler runs on the main looper, the same thread as the service callbacks. Every post
     * and removal of refreshTask goes through it.
     */
    @JvmField internal val handler = Handler(Looper.getMainLooper())
    // Тик: обновляет уведомление и ставит себя снова через минуту.
    private val refreshTask: Runnable = object : Runnable {
        override fun run() {
            try {
                val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                nm.notify(SERVICE_NOTIF_ID, buildNotification())
            } catch (e: Exception) { }
            // The re-post sits outside the try, so a failing build or notify does not stop the
            // one-minute cycle.
            handler.postDelayed(this, 60_000L)
        }
    }
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. IMPORTANCE_MIN keeps this permanent notice
        // quiet, and setShowBadge(false) keeps it off the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                SERVICE_CHANNEL, "Служба напоминаний", NotificationManager.IMPORTANCE_MIN
            )
            ch.description = "Поднимает напоминания «отдавать готовым к эфиру» даже когда приложение закрыто"
            ch.setShowBadge(false)
            nm.createNotificationChannel(ch)
        }
        // The notification is built before any start command arrives, so it reflects the stored
        // list even if the service stops itself right after.
        val notif = buildNotification()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+: задаём тип явно.
            startForeground(SERVICE_NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(SERVICE_NOTIF_ID, notif)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Гасим себя, если напоминаний больше нет.
        if (!AppUtils.hasPendingReminders(this)) {
            handler.removeCallbacks(refreshTask)
            @Suppress("DEPRECATION") stopForeground(true)
            stopSelf()
            // START_NOT_STICKY after stopSelf keeps the system from recreating a service with
            // nothing to show. START_STICKY below asks for a restart while reminders remain.
            return START_NOT_STICKY
        }
        ReminderScheduler.rescheduleAll(this)
        // Сразу поднимаем уведомление по актуальному списку …
        try {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(SERVICE_NOTIF_ID, buildNotification())
        } catch (e: Exception) { }
        // … и перезапускаем тик.
        handler.removeCallbacks(refreshTask)
        // Removing first leaves exactly one pending tick. The first run fires at once instead of
        // after a minute.
        handler.post(refreshTask)
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(refreshTask)
        super.onDestroy()
    }

    // Уведомление foreground-слота: сколько напоминаний впереди и ближайшее по времени срабатывания,
    // в развёрнутом виде — до 6 строк. Тап открывает приложение с ближайшим напоминанием.
    internal fun buildNotification(): Notification {
        val now = System.currentTimeMillis()
        // Both maps are keyed by air time. If two reminders share the same ts, the maps keep only
        // the later one, while entries still holds both.
        val reminderByTs = HashMap<Long, JSONObject>()
        val lineByTs = HashMap<Long, String>()
        // (время срабатывания, время эфира, строка с каналом)
        val entries = ArrayList<Triple<Long, Long, String>>()
        val reminders: JSONArray = ReminderScheduler.getReminders(this)
        for (i in 0 until reminders.length()) {
            val r = reminders.getJSONObject(i)
            val ts = r.optLong("ts")
            // lead is in minutes. For example, ts at 20:00 with lead 15 gives fireAt = ts − 900000
            // ms, which is 19:45. A missing lead reads as 0, so fireAt equals ts.
            val fireAt = ts - r.optInt("lead") * 60000L
            // The filter uses air time, not fire time. A reminder whose 19:45 alert has passed
            // stays listed until its 20:00 show starts.
            if (ts > now) {
                // A date is added only when a day differs from today, as in "21.06 20:00". Entries
                // for today show the time alone.
                val datePrefix = if (formatDate(ts) != formatDate(now)) "${formatDate(ts)} " else ""
                val fireText = (if (formatDate(fireAt) != formatDate(now)) "${formatDate(fireAt)} " else "") + formatTime(fireAt)
                // The source prefix appears only for remote reminders with a non-blank srcName.
                // Otherwise the prefix is empty.
                val src = if (r.optBoolean("remote")) {
                    r.optString("srcName").ifBlank { null }?.let { "📺 $it · " } ?: ""
                } else ""
                entries.add(
                    Triple(
                        fireAt, ts,
                        "$datePrefix${formatTime(ts)}  🔔 $fireText  $src${r.optString("title")} · ${r.optString("ch")}"
                    )
                )
                // This collapsed-text variant leaves out the channel so the single line stays
                // short.
                lineByTs[ts] = "$datePrefix${formatTime(ts)}  🔔 $fireText  $src${r.optString("title")}"
                reminderByTs[ts] = r
            }
        }
        // Sorting by fire time makes entries[0] the reminder that rings next, which is not always
        // the earliest broadcast.
        entries.sortBy { it.first }
        // next is found through its ts. With duplicate ts values it may be a different reminder
        // than the first sorted entry.
        val next = entries.firstOrNull()?.let { reminderByTs[it.second] }

        val intent = Intent(this, MainActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        if (next != null) {
            // The nearest reminder travels as JSON text in the "remind" extra.
            intent.putExtra("remind", next.toString())
        }
        // Every rebuild uses request code 0 with FLAG_UPDATE_CURRENT, so it updates one
        // PendingIntent and replaces its extras.
        val builder = NotificationCompat.Builder(this, SERVICE_CHANNEL)
            .setSmallIcon(R.drawable.ic_notify)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOnlyAlertOnce(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        if (entries.isEmpty()) {
            builder.setContentTitle("Напоминания о передачах включены")
            builder.setContentText("Сейчас ни одной не поставлено. Служба следит, даже когда приложение закрыто")
        } else {
            builder.setContentTitle("Напоминания: ${entries.size}")
            builder.setContentText(lineByTs[entries[0].second] ?: entries[0].third)
            val style = NotificationCompat.InboxStyle()
            style.setBigContentTitle("Напоминания: ${entries.size}")
            // The expanded view shows at most six lines. With 9 entries, six are listed and the
            // summary reads "и ещё 3".
            for (e in entries.take(6)) {
                style.addLine(e.third)
            }
            if (entries.size > 6) {
                style.setSummaryText("и ещё ${entries.size - 6}")
            }
            builder.setStyle(style)
        }
        return builder.build()
    }

    companion object {
        private const val SERVICE_NOTIF_ID = 4107
        private const val SERVICE_CHANNEL = "kalisha_tv_remind_service2"

        var lastShown = 0L

        /**
         * Uses the default locale and time zone. buildNotification compares these day-month
         * strings to tell whether a moment falls on today.
         */
        fun formatDate(ms: Long): String =
            SimpleDateFormat("dd.MM", Locale.getDefault()).format(Date(ms))

        fun formatTime(ms: Long): String =
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))
    }
}
