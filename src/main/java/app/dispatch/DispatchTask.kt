/*
 * Runs one of eleven unrelated jobs, picked by an integer kind, with its inputs passed in three
 * untyped slots that each branch casts to the types it expects. The branches cover notifying
 * work-completion listeners, feeding a media period queue tracker, setting up a surface sync
 * group, storing a session frame, an update dialog, a broadcast-driven news fetch, an image
 * download with a small cache, a reminder dialog, a stream start and a timeshift choice dialog.
 * Kinds 6 and 8 share the activity's autoSwitchTask field: kind 6 clears it, and kind 8 cancels
 * its pending callback. A slot of the wrong type fails only when run() executes, with a
 * ClassCastException.
 */
package app.dispatch

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.milavan.tv.MainActivity
import com.milavan.tv.R
import app.analytics.PeriodQueueTracker
import androidx.media3.common.util.Assertions
import com.google.common.collect.ImmutableList
import app.engine.PeriodQueue
import androidx.media3.common.Player
import androidx.core.content.res.ResourcesCompat
import android.view.SurfaceControl
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import app.model.ResultMapper
import app.session.SessionHolder
import app.session.SessionState
import app.session.StreamSession
import app.support.CheckBoxToggleListener
import app.support.SyncCallback
import app.support.SyncGroupFactory
import app.surface.SyncGroupHolder
import app.tv.ui.ActionTask
import app.tv.ui.AppUtils
import app.tv.ui.BackgroundTask
import app.tv.ui.EmojiDialog
import app.tv.ui.addFullWidthView
import app.tv.ui.applyRoundedBackground
import app.tv.ui.showDialog
import app.tv.ui.styleOptionView
import app.tv.ui.RoundedFocusHighlightListener
import app.tv.ui.InfoRefreshTask
import app.tv.ui.ControllerAction
import app.tv.ui.NativeTask
import app.tv.ui.RemoteOpenTask
import app.tv.ui.ReminderToggleCallback
import app.tv.ui.WebBridge
import androidx.work.Logger
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kinds 0 to 9 each select their own branch, and any other value, negatives included, runs the
 * timeshift dialog branch at the end, so an unknown kind still casts its slots as a JSON string, a
 * MainActivity and a WebBridge.
 */
class DispatchTask(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // Processor
                val processor = first as Processor
                val future = second as Future<*>
                val wrapper = third as WorkerWrapper
                // An interrupted or failed future counts as a true result, so listeners are still
                // notified instead of the wrapper dying.
                val result = try {
                    future.get() as Boolean
                } catch (_: InterruptedException) {
                    true
                } catch (_: ExecutionException) {
                    true
                }
                // All of this runs under processor.lock, so the lookup, the removal and the
                // listener calls form one step for any code that locks the same object.
                synchronized(processor.lock) {
                    val entry = ResultMapper.resolve(wrapper.payload)
                    val key = entry.workSpecId
                    // The entry is removed only if the map still holds this exact wrapper
                    // (identity, not equality), so a newer wrapper registered under the same id is
                    // kept.
                    if (processor.find(key) === wrapper) processor.remove(key)
                    Logger.get()
                    // Listeners run while processor.lock is held, so they never interleave with
                    // other changes made under that lock.
                    val iterator = processor.listeners.iterator()
                    while (iterator.hasNext()) {
                        val listener = iterator.next()
                        listener.onExecuted(entry, result)
                    }
                }
            }
            1 -> { // PeriodQueue
                val queue = first as PeriodQueue
                val factory = second as ImmutableList.Builder<*>
                val anchor = third as MediaPeriodId?
                val collector = queue.analyticsCollector
                // The builder is built once here, and the tracker keeps an ImmutableList copy of
                // the result as its buffer.
                val built = factory.build()
                val tracker = collector.queueTracker
                val state = collector.appState
                tracker.buffer = ImmutableList.copyOf(built)
                // With an empty list, first and last keep their earlier values; with a non-empty
                // list, anchor must be non-null or checkNotNull throws IllegalStateException.
                if (!built.isEmpty()) {
                    tracker.first = built[0] as MediaPeriodId
                    tracker.last = checkNotNull(anchor)
                }
                // current is created only on the first run that finds it null, from the buffer and
                // first period of that run; later runs reuse it.
                if (tracker.current == null) {
                    tracker.current = PeriodQueueTracker.create(state, tracker.buffer, tracker.first, tracker.seed)
                }
                // Throws ClassCastException unless appState is a Player.
                tracker.update((state as Player).currentTimeline)
            }
            2 -> { // SyncGroupHolder
                val holder = first as SyncGroupHolder
                val surfaceView = second as SurfaceView
                val container = third as androidx.media3.exoplayer.video.SingleDispatchTask
                val control = surfaceView.rootSurfaceControl
                // When the surface view has no root SurfaceControl, nothing happens: no sync group
                // is created and the container task is not run.
                if (control != null) {
                    val group = SyncGroupFactory.create()
                    holder.syncGroup = group
                    // checkState throws IllegalStateException if the root control cannot be added
                    // to the new group, which stops the run before the container task and the
                    // transaction.
                    Assertions.checkState(group.add(control, SyncCallback(0)))
                    container.run()
                    // The container task runs first, and then an empty transaction is applied with
                    // the next frame drawn.
                    control.applyTransactionOnDraw(SurfaceControl.Transaction())
                }
            }
            3 -> { // SessionHolder
                val holder = first as SessionHolder
                val address = second as String
                val channel = third as StreamSession
                val sessionState = holder.owner.state as SessionState
                val context = sessionState.context
                // The address is stored before any frame is registered, and refresh() runs in both
                // cases, with or without a pending frame.
                sessionState.address = address
                val frame = channel.pendingFrame()
                if (frame != null) {
                    val client = context.client
                    val selector = channel.frameId()
                    // The pending frame goes into the client registry under the channel's frame
                    // id, and dirty marks the context as changed before the refresh.
                    client.registry.frames.put(selector, frame)
                    context.dirty = true
                }
                context.refresh()
            }
            4 -> { // Activity
                val activity = first as Activity
                val obj = second as JSONObject
                val store = third as SharedPreferences
                // A finishing activity gets no dialog, and the global update flag is reset so
                // another update check can start later.
                if (activity.isFinishing()) {
                    AppUtils.updateInProgress = false
                    return
                }
                val versionName = obj.optString("versionName", "")
                val notes = obj.optString("notes", "")
                val dialog = EmojiDialog(activity)
                dialog.createReactionIcon("⬇")
                dialog.addTitle("Доступно обновление " + versionName)
                // An empty or missing "notes" value (optString returns "" for it) falls back to
                // the fixed caption text.
                dialog.addCaption(if (notes.length <= 0) "Загрузить и установить новую версию приложения?" else notes)
                // The first button gets the preferences store and the second gets the activity,
                // together with the same update JSON, and ActionTask picks its action by the
                // trailing 0 or 1.
                val button = dialog.createButton("Позже", false, ActionTask(dialog, store, obj, 0))
                val button2 = dialog.createButton("Обновить", true, ActionTask(dialog, activity, obj, 1))
                dialog.addButtonRow(button, button2)
                dialog.showDialog()
            }
            5 -> { // Context
                val context = first as Context
                val urlString = second as String
                val pendingResult = third as BroadcastReceiver.PendingResult
                try {
                    val config = context.getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
                    // A missing "n_cat" key counts as enabled, so the fetch runs unless the key is
                    // stored as false.
                    if (config.getBoolean("n_cat", true)) {
                        try {
                            AppUtils.fetchNewsAndNotify(context, urlString, config)
                        } catch (_: Exception) {
                        }
                    }
                } finally {
                    // finish() sits in finally so the receiver's pending result is always
                    // released, even if reading preferences throws.
                    pendingResult.finish()
                }
            }
            6 -> { // MainActivity
                val activity = first as MainActivity
                val dialog = second as EmojiDialog
                val task = third as BackgroundTask
                // The stored task is cleared before the dialog is dismissed and the background
                // task is invoked.
                activity.autoSwitchTask = null
                dialog.dismissDialog()
                task.invoke()
            }
            7 -> { // String
                val imageUrl = first as String
                val activity = second as MainActivity
                val cache = activity.imageCache
                val imageView = third as ImageView
                try {
                    val conn = URL(imageUrl).openConnection() as HttpURLConnection
                    conn.connectTimeout = 6000
                    conn.readTimeout = 8000
                    val bytes = conn.inputStream.use { it.readBytes() }
                    // The first decode reads only the image bounds, without pixels, so the sample
                    // size is known before the full decode.
                    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
                    val size = opts.outWidth.coerceAtLeast(opts.outHeight)
                    // The larger side is divided by 900 with integer division: a 3000 × 2000 image
                    // gives 3000 / 900 = 3, and an 800-pixel image gives 0, which coerceAtLeast
                    // raises to 1 (no downsampling).
                    val sample = (size / 900).coerceAtLeast(1)
                    val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample }
                    val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts)
                    if (bmp != null) {
                        // The cache accepts new entries only while it holds fewer than 12; once
                        // full, images are still shown but not cached.
                        if (cache.size < 12) cache[imageUrl] = bmp
                        // Decoding happens off the UI thread here, and the bitmap is handed to the
                        // image view through runOnUiThread.
                        activity.runOnUiThread(androidx.media3.exoplayer.video.PairDispatchTask(27, imageView, bmp))
                    }
                } catch (_: Exception) {
                }
            }
            8 -> { // MainActivity
                val activity = first as MainActivity
                val payload = second as JSONObject
                val action = third as RemoteOpenTask
                if (activity.isFinishing()) return
                var onCancel = BackgroundTask(1, action)
                val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                // optLong returns 0 for a missing "ts", which gives a time in the past, so hasTime
                // is false and no auto-switch row is built.
                var eventAt = payload.optLong("ts")
                var channelName = payload.optString("ch")
                var timeLabel = dateFormat.format(Date(eventAt))
                // Pending callbacks from an earlier reminder dialog are removed before this one is
                // built, so their timers cannot act on the new dialog; remindRefreshTask itself is
                // replaced below.
                activity.autoSwitchTask?.let { activity.webView.removeCallbacks(it) }
                activity.autoSwitchTask = null
                activity.remindRefreshTask?.let { activity.webView.removeCallbacks(it) }
                var config = activity.getSharedPreferences("kalisha_tv_ui", Context.MODE_PRIVATE)
                var dialog = EmojiDialog(activity)
                dialog.createReactionIcon("🔔")
                dialog.addTitle("Скоро ваша передача")
                dialog.addCaption(MainActivity.buildScheduleText(eventAt, payload, channelName, timeLabel))
                val lastIndex = dialog.container.childCount - 1
                val captionView = dialog.container.getChildAt(lastIndex) as? TextView
                // The auto-switch option is offered only when the event is still in the future.
                var hasTime = (eventAt - System.currentTimeMillis()) > 0L
                // The holder is empty when the reminder callback receives it; it is filled with
                // the "later" button once that button exists, so the callback can reach a view
                // created after it.
                var noticeHolder = Ref.ObjectRef<TextView>()
                val sleepNotice = TextView(activity).apply {
                    textSize = 13f
                    setTextColor(AppUtils.muteColor)
                    gravity = Gravity.CENTER
                    setPadding(0, dialog.dp(6), 0, 0)
                    visibility = View.GONE
                }
                if (hasTime) {
                    val auto = config.getBoolean("remind_auto", false)
                    val reminderToggle = ReminderToggleCallback(config, noticeHolder, activity, hasTime, eventAt, sleepNotice, timeLabel, channelName, dialog, onCancel)
                    // The checkbox state starts from the saved "remind_auto" value (false if
                    // missing), and the click listener flips it through this shared holder.
                    val checkHolder = Ref.BooleanRef().apply { element = auto }
                    val checkView = TextView(activity).apply {
                        textSize = 17f
                        gravity = Gravity.CENTER
                        // The bold font is loaded once and cached in AppUtils.boldFont, falling
                        // back to Typeface.DEFAULT_BOLD if the resource cannot be loaded.
                        typeface = AppUtils.boldFont ?: (ResourcesCompat.getFont(activity, R.font.roboto_bold) ?: Typeface.DEFAULT_BOLD).also { AppUtils.boldFont = it }
                    }
                    val labelView = TextView(activity).apply {
                        text = "Включить канал автоматически, когда начнётся передача"
                        textSize = 15f
                        setTextColor(AppUtils.textColor)
                        typeface = AppUtils.boldFont ?: (ResourcesCompat.getFont(activity, R.font.roboto_bold) ?: Typeface.DEFAULT_BOLD).also { AppUtils.boldFont = it }
                    }
                    val rowLayout = LinearLayout(activity).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(dialog.dp(16), dialog.dp(11), dialog.dp(16), dialog.dp(11))
                        isClickable = true
                        isFocusable = true
                        minimumHeight = dialog.dp(54)
                    }
                    // The corner radius is in pixels: 14 dp times the display density, shared by
                    // the background and the focus highlight.
                    val rowRadius = 14 * dialog.density
                    rowLayout.addView(checkView, LinearLayout.LayoutParams(dialog.dp(28), dialog.dp(28)))
                    // Width 0 with weight 1 lets the label take all row space left after the 28 dp
                    // check view and its 14 dp margin.
                    rowLayout.addView(labelView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dialog.dp(14) })
                    checkView.styleOptionView(checkHolder, dialog)
                    rowLayout.applyRoundedBackground(rowRadius, dialog, false)
                    rowLayout.onFocusChangeListener = RoundedFocusHighlightListener(rowLayout, rowRadius, dialog, 0)
                    rowLayout.setOnClickListener(CheckBoxToggleListener(checkHolder, reminderToggle, checkView, dialog, 3))
                    val rowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    rowParams.topMargin = dialog.dp(14)
                    dialog.container.addView(rowLayout, rowParams)
                    dialog.addFullWidthView(sleepNotice)
                    // Sets the notice's first visible state from the saved auto flag, before the
                    // user touches the row.
                    MainActivity.updateAutoSwitchNotice(activity, hasTime, eventAt, sleepNotice, timeLabel, channelName, dialog, onCancel, auto)
                }
                val laterButton = dialog.createButton("Не сейчас", false, ControllerAction(dialog, 4))
                noticeHolder.element = laterButton
                val watchButton = dialog.createButton("Перейти на канал", true, ActionTask(dialog, activity, onCancel, 4))
                dialog.addButtonRow(laterButton, watchButton)
                dialog.showDialog()
                // This is read again after the dialog is shown, so the "later" button's label
                // matches the saved auto-switch setting.
                if (hasTime && config.getBoolean("remind_auto", false)) {
                    laterButton.text = "Закрыть"
                }
                val refreshTask = InfoRefreshTask(dialog, captionView, activity, eventAt, payload, channelName, timeLabel)
                activity.remindRefreshTask = refreshTask
                // The caption refresh first runs 15 seconds after the dialog appears, and it is
                // stored on the activity so the next reminder dialog can cancel it.
                activity.webView.postDelayed(refreshTask, 15000L)
            }
            9 -> { // WebBridge
                val bridge = first as WebBridge
                val streamUrl = second as String
                val userAgent = third as String
                // An empty user agent is replaced by a fixed fallback agent string before the
                // stream starts.
                WebBridge.startStream(bridge, streamUrl, userAgent.ifEmpty { "StreamBoxTV/0.1" }, false, true, 0L, 32)
            }
            else -> { // String
                val jsonData = first as String
                val activity = second as MainActivity
                val bridge = third as WebBridge
                val tracks = JSONArray(jsonData)
                val dialog = EmojiDialog(activity)
                dialog.createReactionIcon("⏪")
                dialog.addTitle("Таймшифт")
                dialog.addCaption("Как смотреть дальше?")
                val grid = GridLayout(activity)
                // The column count is kept between 1 and 2: no tracks or one track gives 1 column,
                // and three tracks give 2.
                grid.columnCount = maxOf(1, minOf(2, tracks.length()))
                grid.clipChildren = false
                grid.clipToPadding = false
                for (i in 0 until tracks.length()) {
                    // Each entry is itself a JSON array holding the URL at index 0 and the title
                    // at index 1; a shorter entry throws JSONException.
                    val track = tracks.getJSONArray(i)
                    val url = track.getString(0)
                    val isTv = activity.isTvDevice()
                    val trackTitle = track.getString(1)
                    // Only the first track's button gets the true flag passed to createButton.
                    val trackButton = dialog.createButton(trackTitle, i == 0, NativeTask(dialog, activity, bridge, url))
                    trackButton.textSize = if (isTv) 16f else 13f
                    val gridParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply {
                        // Width 0 with column weight 1 makes the columns share the grid width
                        // equally.
                        width = 0
                        height = dialog.dp(if (isTv) 60 else 44)
                        val margin = dialog.dp(if (isTv) 7 else 4)
                        setMargins(margin, margin, margin, margin)
                    }
                    grid.addView(dialog.wrapButton(trackButton), gridParams)
                }
                val gridContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dialog.dp(if (activity.isTvDevice()) 20 else 12)
                }
                dialog.container.addView(grid, gridContainerParams)
                dialog.addButtonRow(dialog.createButton("Закрыть", false, ControllerAction(dialog, 10)))
                // The dialog width argument is 520 on TV devices and 400 otherwise.
                dialog.showDialog(if (activity.isTvDevice()) 520 else 400)
            }
        }
    }

}
