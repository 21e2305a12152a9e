/*
 * Runs one of three jobs, picked by an integer kind, with its inputs passed in four untyped slots
 * that each branch casts to the types it expects. Kind 0 reschedules work after cancelling one
 * work spec in every scheduler, kind 1 releases an audio track and lowers a shared executor's user
 * count, and any other kind shows the channel-switch overlay on a MainActivity. A slot of the
 * wrong type fails only when run() executes, with a ClassCastException.
 */
package app.dispatch

import android.media.AudioTrack
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.work.impl.WorkDatabase
import com.milavan.tv.MainActivity
import androidx.media3.exoplayer.audio.AudioSink.Listener as AudioSinkListener
import app.audio.SharedExecutor
import androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig
import app.tv.ui.ChildFocusTask
import androidx.work.Configuration
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers

class QuadDispatchTask(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // List<Scheduler>
                val schedulers = first as List<Scheduler>
                val id = second as WorkGenerationalId
                val configuration = third as Configuration
                val db = fourth as WorkDatabase
                // Every scheduler cancels the key before scheduling.
                for (scheduler in schedulers) scheduler.cancel(id.workSpecId)
                // Scheduling starts only after the cancel loop has finished, and it uses the same
                // scheduler list.
                Schedulers.schedule(configuration, db, schedulers)
            }
            1 -> { // AudioTrack
                val track = first as AudioTrack
                val audioSink = second as AudioSinkListener?
                val handler = third as Handler
                val trackConfig = fourth as AudioTrackConfig?
                try {
                    // flush() runs before release(), and the finally block runs even if either
                    // call throws.
                    track.flush()
                    track.release()
                } finally {
                    // The listener is notified only if the handler's looper thread is still alive,
                    // since a message posted to a dead thread would never run.
                    if (audioSink != null && handler.looper.thread.isAlive) {
                        handler.post(androidx.media3.exoplayer.video.PairDispatchTask(11, audioSink, trackConfig!!))
                    }
                    // SharedExecutor.count is lowered under SharedExecutor.lock; the caller that
                    // brings it to zero shuts the executor down and sets the field to null.
                    synchronized(SharedExecutor.lock) {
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
                val hideTask = activity.hintEndTask
                // On TV devices the overlay is skipped entirely and playback starts at once.
                if (isTv) {
                    activity.startPlayback()
                    return
                }
                // The overlay's children are expected in a fixed order: title at index 0, body at
                // 1 and hint at 2.
                val layout = activity.zapOverlay ?: return
                val titleText = layout.getChildAt(0) as TextView
                titleText.text = title
                val bodyText = layout.getChildAt(1) as TextView
                bodyText.text = body
                val hintText = layout.getChildAt(2) as TextView
                hintText.text = hint
                // An empty hint hides its text view instead of showing a blank line.
                hintText.visibility = if (hint.isEmpty()) View.GONE else View.VISIBLE
                // Any running fade is cancelled and the overlay is reset to fully visible, so a
                // repeated call restarts the 5-second hold and the 1.5-second fade.
                layout.animate().cancel()
                layout.visibility = View.VISIBLE
                layout.alpha = 1f
                layout.animate().alpha(0f).setStartDelay(5000).setDuration(1500).withEndAction(ChildFocusTask(layout, 1)).start()
                activity.hintShown = true
                activity.bufferingLabel?.visibility = View.GONE
                activity.webView.removeCallbacks(hideTask)
                // The hide task is removed and posted again, so only one is pending; its delay is
                // 13/16 of the hold time in integer math, for example 8000 ms × 13 / 16 = 6500 ms.
                activity.webView.postDelayed(hideTask, activity.getVisibilityHoldMs() * 13 / 16)
                activity.updateControlsVisibility()
            }
        }
    }
}
