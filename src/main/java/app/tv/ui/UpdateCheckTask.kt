/*
 * Does one of three jobs, chosen by mode, and casts target and owner to different types for each.
 * Modes 0 and 1 dismiss an EmojiDialog and send a guide event carrying the timestamp to the web
 * page; mode 1 also resets the overlay first. Any other mode fetches version JSON and compares its
 * versionCode with the installed one. If no update is due, it clears AppUtils.updateInProgress;
 * otherwise it posts a DispatchTask with mode 4 to the UI thread.
 */
package app.tv.ui

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import app.dispatch.DispatchTask
import com.milavan.tv.MainActivity
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class UpdateCheckTask(
    private val target: Any,
    private val owner: Any,
    private val timestamp: Long,
    private val mode: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        if (mode == 0) {
            // напоминание о передаче: закрыть диалог и сообщить веб-странице
            val dialog = this.target as EmojiDialog
            val activity = this.owner as MainActivity
            val ts = this.timestamp
            // The page checks that window.onNativePlayer exists before calling it, so a page
            // without the hook ignores the event.
            val script = "window.onNativePlayer&&onNativePlayer('guideRemind:$ts')"
            dialog.dismissDialog()
            activity.runWebScript(script)
            return Unit
        }
        if (mode == 1) {
            // переход к передаче в гиде: закрыть диалог, сбросить оверлей и сообщить веб-странице
            val dialog = this.target as EmojiDialog
            val activity = this.owner as MainActivity
            val ts = this.timestamp
            val script = "window.onNativePlayer&&onNativePlayer('guide:$ts')"
            dialog.dismissDialog()
            activity.resetOverlay(false, false)
            activity.runWebScript(script)
            return Unit
        }

        // In update mode, target must be an Activity and owner the SharedPreferences holding the
        // snooze state; other types throw ClassCastException.
        val activity = this.target as Activity
        val prefs = this.owner as SharedPreferences

        try {
            val conn = URL("https://media-portal.example/api/ktv/version").openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            // disconnect runs even when reading fails; the exception then reaches the outer catch.
            val json = try { InputStreamReader(conn.inputStream, Charsets.UTF_8).buffered().use { it.readText() } } finally { conn.disconnect() }

            val version = JSONObject(json)
            // per-app overlay: merge apps[this package] over the defaults
            version.optJSONObject("apps")?.optJSONObject(activity.packageName)?.let { ov ->
                for (k in ov.keys()) version.put(k, ov.get(k))
            }
            // A missing versionCode reads as 0, so no update is offered for any positive installed
            // code.
            val remoteCode = version.optInt("versionCode", 0)
            val pkgInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // toInt keeps the low 32 bits of longVersionCode, which hold the plain versionCode.
            val installed = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkgInfo.longVersionCode
                            else @Suppress("DEPRECATION") pkgInfo.versionCode.toLong()).toInt()
            if (remoteCode <= installed) {
                AppUtils.updateInProgress = false
            } else {
                // обновление, отложенное пользователем, не предлагаем до конца отсрочки
                val snoozedCode = prefs.getInt("snoozedCode", 0)
                val snoozedUntil = prefs.getLong("snoozedUntil", 0L)
                // A snooze covers only that exact code: if 12 is snoozed, a remote 13 is offered
                // at once.
                if (remoteCode == snoozedCode && this.timestamp < snoozedUntil) {
                    AppUtils.updateInProgress = false
                } else {
                    activity.runOnUiThread(DispatchTask(activity, version, prefs, 4))
                }
            }
        } catch (e: Exception) {
            // Network, JSON or package-lookup failures clear the flag, as when no update is due.
            AppUtils.updateInProgress = false
        }
        return Unit
    }
}
