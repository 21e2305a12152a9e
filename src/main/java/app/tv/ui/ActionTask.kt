/*
 * Turns one dialog button or background job into a no-argument callable: the untyped slots step,
 * host and data are cast inside invoke according to kind, so each kind needs its own mix of types,
 * and a mismatch throws ClassCastException only when the action runs. The update kinds close the
 * prompt and then either start the download or snooze the offered versionCode. The playback kinds
 * hand control back to MainActivity, and the mini kind builds a bottom-right overlay player and
 * starts StreamProbeTask on a worker thread. Any kind not listed syncs reminders with the server
 * and then calls an optional callback.
 */
package app.tv.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.milavan.tv.MainActivity
import com.milavan.tv.R
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

/**
 * Which slot holds the dialog, the activity or the payload depends on kind; in the fallback branch
 * step is a Context, host an optional callback and data the install id.
 */
class ActionTask(private val step: Any?, private val host: Any?, private val data: Any?, private val kind: Int) : () -> Unit {

    /**
     * Puts the dialog into step, the activity into host and the callback into data, as the ID_PLAY
     * branch expects, so the argument order here differs from the primary constructor.
     */
    constructor(main: MainActivity, dialog: EmojiDialog, then: () -> Unit, kind: Int) : this(dialog, main, then, kind)

    /**
     * Selectors for invoke; any kind outside these seven values falls through to the reminder-sync
     * branch.
     */
    companion object {
        const val ID_LATER = 0
        const val ID_NOW = 1
        const val ID_TOAST = 2
        const val ID_PLAY = 3
        const val ID_IPTV = 4
        const val ID_MINI = 5
        const val ID_SLEEP = 6
    }

    override fun invoke() {
        when (kind) {
            ID_NOW -> {
                val activity = host as Activity
                val alert = step as EmojiDialog
                val json = data as JSONObject
                alert.dismissDialog()
                // From API 26 on, installing a package needs this app's unknown-sources
                // permission. Without it, the update JSON is kept in AppUtils.pendingUpdate, the
                // user is sent to the per-app settings screen, and the in-progress flag is cleared
                // before returning.
                if (Build.VERSION.SDK_INT >= 26 && !activity.packageManager.canRequestPackageInstalls()) {
                    AppUtils.pendingUpdate = json
                    Toast.makeText(activity, "Разрешите установку из этого приложения и вернитесь — обновление продолжится само", Toast.LENGTH_LONG).show()
                    // A device with no matching settings screen is ignored here, so the toast is
                    // still the only guidance shown.
                    try { activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName))) } catch (ignored: Exception) {}
                    AppUtils.updateInProgress = false
                    return
                }
                // The permission is granted or not needed, so the download starts at once.
                AppUtils.startUpdateDownload(activity, json)
            }
            ID_LATER -> {
                val prefs = host as SharedPreferences
                val alert = step as EmojiDialog
                val json = data as JSONObject
                alert.dismissDialog()
                /* отложить показ этой версии на 6 часов */
                prefs.edit().putInt("snoozedCode", json.optInt("versionCode", 0)).putLong("snoozedUntil", System.currentTimeMillis() + 21600000L).apply()
                AppUtils.updateInProgress = false
            }
            ID_TOAST -> {
                val activity = host as Activity
                val alert = step as Dialog
                val text = data as String
                // The dialog is dismissed before the toast so the message is not hidden behind it.
                alert.dismiss()
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
            }
            ID_PLAY -> {
                val main = host as MainActivity
                val alert = step as EmojiDialog
                val then = data as Function0<*>
                // resumeReload is set before the dialog closes and before then runs.
                main.resumeReload = true
                alert.dismissDialog()
                then()
            }
            ID_IPTV -> {
                val main = host as MainActivity
                val alert = step as EmojiDialog
                val then = data as BackgroundTask
                val old = main.autoSwitchTask
                // The pending autoSwitchTask runnable is removed from the WebView queue and the
                // reference cleared before then runs, so it cannot fire afterwards.
                if (old != null) main.webView.removeCallbacks(old)
                main.autoSwitchTask = null
                alert.dismissDialog()
                then.invoke()
            }
            ID_MINI -> {
                val main = host as MainActivity
                val dlg = step as EmojiDialog
                val video = data as JSONObject

                dlg.dismissDialog()                        /* закрыть окно запроса */

                val url = video.optString("u")
                val userAgent = video.optString("a")
                val chan = video.optString("n")

                // Any existing mini window is torn down before a player is created for the new
                // one.
                main.closeMiniPlayer()

                main.createPlayer()

                // The session value is read after the teardown and player creation and is handed
                // to the probe unchanged.
                val dismissedAt = main.miniSession
                // An empty "a" field falls back to a fixed user agent string.
                val agent = userAgent.ifEmpty { "KalishaTV/0.1" }
                main.miniChannelName = chan
                main.miniRetries = 0

                /* рамка вокруг мини-окна */
                val density = main.resources.displayMetrics.density
                // Two dp, used both as padding and as stroke width, so the coloured border stays
                // visible around the video; at density 2.0 this gives 4 px.
                val pad = (2 * density).toInt()
                val frame = FrameLayout(main).apply {
                    setPadding(pad, pad, pad, pad)
                    background = GradientDrawable().apply {
                        setColor(0xFF000000.toInt())
                        setStroke(pad, 0xFFFFA23C.toInt())
                    }
                    isFocusable = false
                }
                // Inflated against frame for its layout params but not attached, because
                // frame.addView below attaches it with explicit match-parent params.
                val view = (main.layoutInflater.inflate(R.layout.view_player, frame, false) as PlayerView).apply {
                    useController = false                  /* на мини-окне управление не нужно */
                    isFocusable = false
                    // Neither the frame nor the player view nor its children can take focus.
                    descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    setShutterBackgroundColor(0xFF000000.toInt())
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
                }
                frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                frame.addView(TextView(main).apply {     /* подпись с названием внизу окна */
                    setText(chan)
                    setTextColor(0xFFFFFFFF.toInt())
                    textSize = 12f
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setPadding((8 * density).toInt(), (3 * density).toInt(), (8 * density).toInt(), (3 * density).toInt())
                    setBackgroundColor(0xAA000000.toInt())     /* полупрозрачная чёрная плашка поверх видео */
                }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
                // The frame is added over the whole area; its real size and gravity are set in frame.post. The
                // controls are raised afterwards so they stay above the mini window.
                main.root.addView(frame, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                main.progressRow?.bringToFront()
                main.controlsBar?.bringToFront()
                // Kept on the activity as the current mini window.
                main.miniPlayerFrame = frame

                /* подогнать размер окна под пропорции видео */
                frame.post {
                    val videoW = view.videoSurfaceView?.width ?: 0
                    val videoH = view.videoSurfaceView?.height ?: 0
                    var width = frame.width            /* запасной вариант: сохранить размер области */
                    var height = frame.height
                    if (videoW > 0 && videoH > 0) {
                        // Integer arithmetic, always a quarter of the frame height on the long
                        // side. For example, with a frame height of 1080 and a 1920x1080 surface,
                        // width is 270 and height is 270*1080/1920 = 151; a 1080x1920 surface
                        // gives height 270 and width 151. If the surface has no size yet, the
                        // full-area size is kept and only the gravity changes.
                        if (videoW >= videoH) { width = frame.height / 4; height = width * videoH / videoW }
                        else { height = frame.height / 4; width = height * videoW / videoH }
                    }
                    frame.layoutParams = (frame.layoutParams as FrameLayout.LayoutParams).apply {
                        this.width = width; this.height = height; gravity = Gravity.BOTTOM or Gravity.RIGHT
                    }
                }

                // The probe runs on its own thread, off the UI thread. It receives the
                // miniSession taken before the window was built.
                thread { StreamProbeTask(url, main, agent, dismissedAt, view).invoke() }
            }
            ID_SLEEP -> {
                val main = host as MainActivity
                val dialog = step as EmojiDialog
                val sleepArg = data as String

                dialog.dismissDialog()
                // sleepArg is concatenated inside a single-quoted JavaScript string with a
                // "sleep:" prefix; the call is skipped on the page side if onNativePlayer is
                // undefined.
                main.runWebScript("window.onNativePlayer&&onNativePlayer('" + "sleep:" + sleepArg + "')")
            }

            else -> {
                // This branch does a blocking HTTP request, so it must not run on the main thread,
                // where Android throws NetworkOnMainThreadException.
                val context = step as Context
                val then = host as Function0<*>?
                val installId = data as String
                try {
                    // Remote sync counts as on when the preference has never been written.
                    val sync = context.getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE).getBoolean("n_remote", true)

                    if (!sync) {
                        /* синхронизация выключена — убрать все удалённые напоминания */
                        val locals = ReminderScheduler.getReminders(context)
                        for (k in 0 until locals.length()) {
                            val item = locals.getJSONObject(k)
                            if (item.optBoolean("remote")) ReminderScheduler.removeReminder(context, item.optString("id"))
                        }
                    } else {
                        // On any failure, including an HTTP error status that makes inputStream
                        // throw, the outer catch skips all pruning and importing.
                        val response = URL("https://api.example/api/ktv/remind?device=" + installId)
                                .openConnection() as HttpURLConnection
                        response.connectTimeout = 8000
                        response.readTimeout = 8000
                        AppUtils.applyHeaders(response, installId)
                        val remote = response.inputStream.bufferedReader().use { it.readText() }
                        // A response with no "list" array counts as empty, which leaves alive
                        // empty and so removes every remote reminder that came from another
                        // install.
                        val list = JSONObject(remote).optJSONArray("list") ?: JSONArray()

                        val alive = HashSet<String>()
                        for (k in 0 until list.length()) alive.add(list.getJSONObject(k).optString("id"))

                        val locals = ReminderScheduler.getReminders(context)
                        for (k in 0 until locals.length()) {
                            val item = locals.getJSONObject(k)
                            val fromRemote = item.optBoolean("remote")
                            // Only remote reminders from another install are pruned; entries whose
                            // src equals this install id are kept even when the server no longer
                            // lists them.
                            val fromOther = item.optString("src") != installId
                            if (fromRemote && fromOther) {
                                if (!alive.contains(item.optString("id")))
                                    ReminderScheduler.removeReminder(context, item.optString("id"))
                            }
                        }

                        for (k in 0 until list.length()) {
                            val remind = list.getJSONObject(k)
                            val id = remind.optString("id")
                            // Server entries whose src is this install are never imported here.
                            val anotherDevice = remind.optString("src") != installId

                            if (anotherDevice) {
                                // The local list is fetched again for each server entry, not once
                                // before the loop.
                                val locals = ReminderScheduler.getReminders(context)
                                val known = (0 until locals.length()).any { locals.getJSONObject(it).optString("id") == id }
                                // Only reminders with ts later than one minute ago are imported.
                                // For example, at now = 1,000,000 ms the cutoff is 940,000, so ts
                                // 950,000 passes but 940,000 does not. n and gap default to 1 and
                                // 5, and the remote flag is passed as true.
                                if (!known && remind.optLong("ts") > System.currentTimeMillis() - 60000)
                                    ReminderScheduler.saveReminder(context, id, remind.optLong("ts"), remind.optString("title"), remind.optString("ch"), remind.optString("pid"), remind.optString("tvg"), remind.optString("logo"), remind.optString("why"), remind.optLong("te"), remind.optInt("lead"), remind.optInt("n", 1), remind.optInt("gap", 5), true, remind.optString("src"), remind.optString("srcName"))
                            }
                        }
                    }

                } catch (ignored: Exception) {}
                // The callback runs whether sync succeeded or failed, and its own exceptions are
                // swallowed.
                if (then != null) try { then() } catch (ignored: Exception) {}
            }
        }
    }
}
