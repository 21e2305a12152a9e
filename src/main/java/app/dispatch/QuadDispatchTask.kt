package app.dispatch

import android.media.AudioTrack
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.work.impl.WorkDatabase
import com.milavan.tv.MainActivity
import androidx.media3.exoplayer.audio.AudioSink.Listener as MetadataSink
import app.audio.SharedExecutor
import androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig as Releaser
import app.tv.ui.ChildFocusTask
import androidx.work.Configuration as ExecutionContext
import androidx.work.impl.model.WorkGenerationalId as LoadResult
import androidx.work.impl.Scheduler as ActionCallback
import androidx.work.impl.Schedulers as TaskScheduler

class QuadDispatchTask(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // List<ActionCallback>
                val listeners = first as List<ActionCallback>
                val entries = second as LoadResult
                val context = third as ExecutionContext
                val db = fourth as WorkDatabase
                // Every listener is cancelled for the key before scheduling.
                for (listener in listeners) listener.cancel(entries.workSpecId)
                TaskScheduler.schedule(context, db, listeners)
            }
            1 -> { // AudioTrack
                val track = first as AudioTrack
                val audioSink = second as MetadataSink?
                val thread = third as Handler
                val currentThread = fourth as Releaser?
                try {
                    track.flush()
                    track.release()
                } finally {
                    // Posts only while the handler's thread is alive, since a message to a dead
                    // looper would be dropped.
                    if (audioSink != null && thread.looper.thread.isAlive) {
                        thread.post(androidx.media3.exoplayer.video.PairDispatchTask(11, audioSink, currentThread!!))
                    }
                    synchronized(SharedExecutor.lock) {
                        // Reference count of users. The last release shuts the executor down and
                        // clears it. A count reaching 0 with no executor throws.
                        val remaining = SharedExecutor.count - 1
                        SharedExecutor.count = remaining
                        if (remaining == 0) {
                            SharedExecutor.executor!!.shutdown()
                            SharedExecutor.executor = null
                        }
                    }
                }
            }
            else -> { // MainActivity
                val activity = first as MainActivity
                val title = second as String
                val body = third as String
                val hint = fourth as String
                val isTv = activity.isTvDevice()
                val hideTask = activity.hideOverlayTask
                // TV devices start playback and skip the overlay.
                if (isTv) {
                    activity.startPlayback()
                    return
                }
                val layout = activity.controlsLayout ?: return
                // The layout's children are expected in order: title, body, hint.
                val titleText = layout.getChildAt(0) as TextView
                titleText.text = title
                val bodyText = layout.getChildAt(1) as TextView
                bodyText.text = body
                val hintText = layout.getChildAt(2) as TextView
                hintText.text = hint
                hintText.visibility = if (hint.isEmpty()) View.GONE else View.VISIBLE
                // Cancels a running fade so the overlay restarts fully opaque.
                layout.animate().cancel()
                layout.visibility = View.VISIBLE
                layout.alpha = 1f
                // Stays visible 5 s, then fades over 1.5 s.
                layout.animate().alpha(0f).setStartDelay(5000).setDuration(1500).withEndAction(ChildFocusTask(layout, 1)).start()
                activity.hintShown = true
                activity.bufferingLabel?.visibility = View.GONE
                // Removes the pending hide first, so only one is ever queued.
                activity.webView.removeCallbacks(hideTask)
                // 13/16 of the hold time, for example 8000 ms gives 6500 ms.
                activity.webView.postDelayed(hideTask, activity.getVisibilityHoldMs() * 13 / 16)
                activity.updateControlsVisibility()
            }
        }
    }
}
