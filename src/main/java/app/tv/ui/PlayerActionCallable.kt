/*
 * Performs one MainActivity action chosen by caseIndex and returns its result as Any. Many cases
 * call into the web page through runWebScript, with window.fn&& guards so that a missing handler
 * does nothing. Other cases return an activity member or preferences, change the mini-player
 * state, or open system screens, ignoring failures when a screen is unavailable. Case 24 is a
 * blocking long poll that hands any command to the page and reschedules itself while remote
 * polling stays active.
 */
package app.tv.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.GestureDetector
import com.milavan.tv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Действия плеера, экрана и системных настроек для MainActivity по номеру случая. */
class PlayerActionCallable(
    val caseIndex: Int,
    val activity: MainActivity,
) : () -> Any {
    override fun invoke(): Any = when (caseIndex) {
        0 -> activity.run {
            runWebScript("window.onNativePlayer&&onNativePlayer('prev')")
        }
        1 -> activity.run {
            runWebScript("window.onNativePlayer&&onNativePlayer('next')")
        }
        // Cases 2 to 6, 14 to 16 and 18 only read and return an activity member or the UI
        // preferences.
        2 -> activity.run { focusOverlay }
        3 -> activity.run { focusOverlay }
        4 -> activity.run { focusOverlay }
        5 -> activity.run { timeshiftControls }
        6 -> activity.run { vodControls }
        7 -> activity.run {
            // Saves the page state, then posts MainTask case 2 after 250 ms; case 19 does the same
            // after 200 ms.
            runWebScript("try{saveLast()}catch(e){}")
            webView.postDelayed(MainTask(2, this), 250)
            Unit
        }
        8 -> activity.run {
            runWebScript("try{saveLast()}catch(e){}")
            setFullscreen(false)
            runWebScript("window.onNativePlayer&&onNativePlayer('exitfs')")
            // stopPlay runs only when __kBack exists and returns a falsy value, or when calling it
            // throws. A missing __kBack does nothing.
            runWebScript("try{if(window.__kBack&&!window.__kBack()){stopPlay()}}catch(e){try{stopPlay()}catch(e2){}}")
        }
        9 -> activity.run {
            // Removes any queued post of diagnoseTask before running it now, so the queued copy
            // does not also run later.
            diagnoseTask.also { webView.removeCallbacks(it) }.run()
        }
        10 -> activity.run {
            runWebScript("window.onNativePipPick&&onNativePipPick()")
        }
        11 -> activity.run {
            // Cycles through four corners, so corner 3 wraps to 0.
            miniCorner = (miniCorner + 1) % 4
            layoutMiniPlayer()
        }
        12 -> activity.run {
            miniOpen = !miniOpen
            // Only one player stays audible: opening the mini player mutes the main one, and
            // closing it does the reverse.
            miniPlayer?.volume = if (miniOpen) 1f else 0f
            player?.volume = if (miniOpen) 0f else 1f
        }
        13 -> activity.run {
            closeMiniPlayer()
        }
        14 -> activity.run { brightness }
        15 -> activity.run { contrast }
        16 -> activity.run {
            getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
        }
        17 -> activity.run {
            val density = resources.displayMetrics.density
            GestureDetector(
                this,
                SwipeGestureListener(this, density)
            )
        }
        18 -> activity.run {
            getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
        }
        19 -> activity.run {
            runWebScript("try{saveLast()}catch(e){}")
            webView.postDelayed(MainTask(2,
                this
            ), 200)
            Unit
        }
        20 -> activity.run {
            val nprefs = getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
            // The first call requests the notification permission with request code 79 and records
            // that it asked. Later calls open the app's notification settings instead.
            if (!nprefs.getBoolean("notif_asked", false)) {
                nprefs.edit().putBoolean("notif_asked", true).apply()
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 79)
            } else try {
                startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                )
            } catch (e: Exception) {
            }
        }
        21 -> activity.run {
            try {
                startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:$packageName")
                    )
                )
            } catch (e: Exception) {
            }
        }
        22 -> activity.run {
            try {
                startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:$packageName")
                    )
                )
            } catch (e: Exception) {
                try {
                    // Falls back to the general battery optimisation list when the per-app request
                    // screen cannot be opened.
                    startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                } catch (e1: Exception) {
                }
            }
        }
        23 -> activity.run {
            // The flag is saved before the attempt, so it is set even when that screen cannot be
            // started.
            getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE).edit()
                .putBoolean("miui_autostart_opened", true).apply()
            try {
                startActivity(Intent().apply {
                    component = ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    )
                })
            } catch (e: Exception) {
            }
        }
        24 -> activity.run {
            // Delay before the next poll: 800 ms after a normal reply, 60 s when paired is false
            // (a missing paired counts as true), 8 s after any failure.
            var next = 800L
            try {
                // Network I/O on the calling thread, so this case must not run on the main thread.
                // The 35 s read timeout bounds how long the wait can last.
                val conn = (URL("https://backend.example/api/ktv/remote-open" +
                    "?device=$androidId&wait=1").openConnection() as HttpURLConnection)
                    .apply {
                        connectTimeout = 6000; readTimeout = 35000
                        AppUtils.applyHeaders(this, androidId)
                    }
                val resp = org.json.JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                resp.optJSONObject("cmd")?.let { cmd ->
                    webView.post(Runnable {
                        // The command reaches the page on the WebView thread as a quoted JSON
                        // string.
                        runWebScript("window.onNativeRemote&&onNativeRemote(" + JSONObject.quote(cmd.toString()) + ")")
                    })
                }
                if (!resp.optBoolean("paired", true)) next = 60_000L
            } catch (e: Exception) {
                next = 8000L
            }
            // Polling stops rescheduling once remotePollActive is false.
            if (remotePollActive) webView.post { scheduleRemotePoll(next) }
            Unit
        }
        25 -> activity.run {
            runWebScript("window.onNativePlayer&&onNativePlayer('confirmyes')")
        }
        else -> activity.run {
            runWebScript("window.onNativeRemindSynced&&onNativeRemindSynced()")
        }
    }
}
