package app.tv.ui

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import androidx.core.app.NotificationCompat
import app.dispatch.DispatchTask
import com.milavan.tv.MainActivity
import com.milavan.tv.R
import com.milavan.tv.RemindReceiver
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Хранилище напоминаний (prefs kalisha_tv_reminders: "list" — записи, "subs" — подписки) и их
 * будильники. Изменения идут под блокировкой самого объекта: WebBridge держит ту же блокировку,
 * когда правит подписки.
 */
object ReminderScheduler {
    private const val PREFS = "kalisha_tv_reminders"
    private const val CHANNEL = "home_tv_remind"
    private const val TEST_NOTIF_ID = 4110

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun read(context: Context, key: String): JSONArray =
        try { JSONArray(prefs(context).getString(key, "[]")) } catch (e: Exception) { JSONArray() }

    /** Свежая копия сохранённого списка. */
    @JvmStatic fun getReminders(context: Context): JSONArray = synchronized(this) { read(context, "list") }

    @JvmStatic fun subscriptions(context: Context): JSONArray = synchronized(this) { read(context, "subs") }

    /** Добавляет запись или заменяет запись с тем же id и переставляет её будильники. */
    @JvmStatic fun saveReminder(
        context: Context, id: String, ts: Long, title: String, ch: String, pid: String, tvg: String, logo: String,
        why: String, te: Long, lead: Int, n: Int, gap: Int, remote: Boolean, src: String, srcName: String,
    ) {
        synchronized(this) {
            val kept = withoutId(context, id)
            val record = JSONObject().put("id", id).put("ts", ts).put("te", te).put("title", title).put("ch", ch)
                .put("pid", pid).put("tvg", tvg).put("logo", logo).put("why", why).put("lead", lead).put("n", n)
                .put("gap", gap).put("remote", remote).put("src", src).put("srcName", srcName)
            kept.put(record)
            prefs(context).edit().putString("list", kept.toString()).apply()
            arm(context, record)
        }
        if (!isTv(context)) AppUtils.syncRemindService(context)
    }

    /** The stored list less the record with this id, whose alarms are cancelled. */
    private fun withoutId(context: Context, id: String): JSONArray {
        val kept = JSONArray()
        val list = read(context, "list")
        for (i in 0 until list.length()) {
            val r = list.getJSONObject(i)
            if (r.optString("id") == id) cancel(context, r) else kept.put(r)
        }
        return kept
    }

    @JvmStatic fun removeReminder(context: Context, id: String) {
        synchronized(this) {
            val kept = withoutId(context, id)
            prefs(context).edit().putString("list", kept.toString()).apply()
        }
        if (!isTv(context)) AppUtils.syncRemindService(context)
    }

    /** Переставляет будильники всех будущих передач и выбрасывает прошедшие. */
    @JvmStatic fun rescheduleAll(context: Context) {
        synchronized(this) {
            val now = System.currentTimeMillis()
            val kept = JSONArray()
            val list = read(context, "list")
            for (i in 0 until list.length()) {
                val r = list.getJSONObject(i)
                if (r.optLong("ts") > now) { kept.put(r); arm(context, r) } else cancel(context, r)
            }
            prefs(context).edit().putString("list", kept.toString()).apply()
        }
    }

    /** Показывает уведомление; нажатие открывает приложение с этим напоминанием (extra "remind"). */
    @JvmStatic fun fireReminder(notificationId: Int, context: Context, id: String) {
        val list = getReminders(context)
        val r = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optString("id") == id } ?: return
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(r.optLong("ts")))
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("remind", r.toString())
        notify(context, notificationId, r.optString("title"), "$time · ${r.optString("ch")}", intent)
        // С открытым приложением — ещё и окно «Скоро ваша передача».
        MainActivity.resumedActivity?.let { a -> a.runOnUiThread(DispatchTask(a, r, RemoteOpenTask(a, r), 8)) }
    }

    @JvmStatic fun sendTestReminder(context: Context) {
        val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notify(context, TEST_NOTIF_ID, "Проверка напоминаний", "Так будет выглядеть напоминание о передаче", intent)
    }

    /** Отправляет JSON на бэкенд; бросает исключение, если сервер не ответил 2xx. */
    @JvmStatic @Throws(IOException::class)
    fun post(url: String, deviceId: String, body: JSONObject) {
        val c = URL(url).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.connectTimeout = 8000; c.readTimeout = 8000
        c.setRequestProperty("Content-Type", "application/json")
        AppUtils.applyHeaders(c, deviceId)
        c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        val code = c.responseCode
        c.disconnect()
        if (code !in 200..299) throw IOException("HTTP $code")
    }

    private fun notify(context: Context, notificationId: Int, title: String, text: String, intent: Intent) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = ReminderChannel.createChannel()
            ReminderChannel.configureChannel(ch)
            nm.createNotificationChannel(ch)
        }
        val pi = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val n = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        try { nm.notify(notificationId, n) } catch (e: Exception) { }
    }

    // Оповещение k из n — в ts − lead минут + k·gap минут. Все оповещения одной записи
    // показываются под одним id уведомления, поэтому следующее заменяет предыдущее.
    private fun arm(context: Context, r: JSONObject) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        val first = r.optLong("ts") - r.optInt("lead") * 60_000L
        for (k in 0 until alertCount(r)) {
            val at = first + k * r.optInt("gap", 5) * 60_000L
            if (at <= now) continue
            val pi = alarmIntent(context, r.optString("id"), k)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            else am.setExact(AlarmManager.RTC_WAKEUP, at, pi)
        }
    }

    private fun cancel(context: Context, r: JSONObject) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (k in 0 until alertCount(r)) am.cancel(alarmIntent(context, r.optString("id"), k))
    }

    private fun alertCount(r: JSONObject) = r.optInt("n", 1).coerceIn(1, 8)

    private fun alarmIntent(context: Context, id: String, k: Int): PendingIntent {
        val nid = id.hashCode() and 0xFFFFFF
        val intent = Intent(context, RemindReceiver::class.java)
            .putExtra(RemindReceiver.EXTRA_ID, id)
            .putExtra(RemindReceiver.EXTRA_NOTIFICATION_ID, nid)
        return PendingIntent.getBroadcast(context, nid * 8 + k, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun isTv(context: Context) =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
}
