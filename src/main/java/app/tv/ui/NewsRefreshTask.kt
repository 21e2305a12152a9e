/*
 * Optionally runs the reminder and news notification fetch. When asked, it then pulls the
 * followed-news list and notifies about items newer than the stored news_seen mark. The mark is
 * compared as a plain string and advances to the largest added value seen. Network and parse
 * failures are swallowed.
 */
package app.tv.ui

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Обновление напоминаний и проверка новых новостей по отслеживаемому. */
class NewsRefreshTask(
    val notifyEnabled: Boolean,
    val context: Context,
    val deviceId: String,
    val prefs: SharedPreferences,
    val checkFollowed: Boolean,
) : Runnable {
    override fun run() {
        if (notifyEnabled) try { AppUtils.fetchNewsAndNotify(context, deviceId, prefs) } catch (e: Exception) {}
        if (!checkFollowed) return
        try {
            val conn = (URL("https://backend.example/api/ktv/mx/followed-news?device=$deviceId")
                .openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000; readTimeout = 8000
                AppUtils.applyHeaders(this, deviceId)
            }
            val arr = JSONArray(conn.inputStream.bufferedReader().use { it.readText() })
            var prev = prefs.getString("news_seen", "") ?: ""
            // With no stored mark nothing is notified; this run only records a baseline.
            val firstRun = prev.isEmpty()
            val fresh = mutableListOf<JSONObject>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val a = o.optString("added")
                // An item counts as fresh only if its added string is greater than both the
                // running maximum and the stored mark. For example, mark "b" with items c, a, d
                // yields c and d, and stores d.
                if (a > prev && !firstRun && a > (prefs.getString("news_seen", "") ?: "")) fresh += o
                if (a > prev) prev = a
            }
            // Written only when the mark moved. Nothing is saved if the request or parsing fails.
            if (prev != (prefs.getString("news_seen", "") ?: "")) prefs.edit().putString("news_seen", prev).apply()
            if (fresh.isNotEmpty()) AppUtils.showEpisodeNotifications(context, fresh)
        } catch (e: Exception) {
        }
    }
}
