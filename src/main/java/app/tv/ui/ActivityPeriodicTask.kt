package app.tv.ui

import android.app.ActivityManager
import android.content.Context
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.milavan.tv.MainActivity
import java.util.Date

/** Tareas periódicas de MainActivity. */
internal class ActivityPeriodicTask(private val taskId: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        // Each branch reposts itself on webView. Not reposting ends that loop, so it must be
        // posted again to restart.
        when (taskId) {
            0 -> { // actualiza la hora mientras el texto está visible
                if (activity.offlineClock?.visibility == View.VISIBLE) {
                    activity.offlineClock?.text = activity.clockFormat.format(Date())
                    activity.webView.postDelayed(this, 20_000)
                }
            }
            1 -> { // control de memoria
                if (activity.isFinishing) return
                val memoryInfo = ActivityManager.MemoryInfo()
                (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
                // The threshold is the larger of 160 MiB and totalMem / 12. For example, 3 GiB
                // gives 256 MiB and 1 GiB gives 160 MiB.
                val low = memoryInfo.lowMemory || memoryInfo.availMem < maxOf(160L shl 20, memoryInfo.totalMem / 12)
                if (low) activity.handleLowMemory()
                activity.webView.postDelayed(this, if (low) 10_000L else 30_000)
            }
            2 -> { // reanuda al volver la red (bucle hasta reconectar)
                // Polls every 4 s until the network returns, the alarm is disarmed or the activity
                // finishes.
                if (activity.isFinishing || !activity.waitingForNetwork) return
                if (activity.isNetworkConnected()) activity.resumeAfterNetwork()
                else activity.webView.postDelayed(this, 4_000)
            }
            3 -> { // vigilancia del reproductor cada 2 s
                val p = activity.player
                if (p != null) {
                    // Posición y duración → web.
                    if (p.playbackState != Player.STATE_IDLE && p.playbackState != Player.STATE_ENDED && p.duration > 0)
                        activity.runWebScript("window.onNativePos&&onNativePos(${p.currentPosition},${p.duration})")
                    val state = p.playbackState
                    // Buffering means the player wants to play but is either buffering or ready
                    // without playing.
                    val buffering = p.playWhenReady && (state == Player.STATE_BUFFERING || (state == Player.STATE_READY && !p.isPlaying))
                    // Buffering con bufferedPosition inmóvil: cuenta ciclos.
                    val buffered = p.bufferedPosition
                    // stallTicks counts consecutive 2 s ticks buffering with the same buffered
                    // position. 12 ticks, about 24 s, trigger a remount below.
                    if (buffering && buffered == activity.lastBufferedPosition) activity.stallTicks++ else activity.stallTicks = 0
                    activity.lastBufferedPosition = buffered
                    if (++activity.watchTicks % 5 == 0) {
                        val store = DefaultBandwidthMeter.getSingletonInstance(activity)
                        val bitrate = synchronized(store) { store.bitrateEstimate }
                        val kbps = bitrate / 1000
                    }
                    // After 5 playing ticks, about 10 s, the remount count is reset.
                    if (p.isPlaying) { if (++activity.playingTicks >= 5) activity.streamRetries = 0 } else activity.playingTicks = 0
                    // Reproduciendo con la posición parada: cuenta ciclos.
                    val curPos = p.currentPosition
                    // frozenTicks counts playing ticks with a frozen position. 5 ticks, about 10
                    // s, trigger recovery unless seeking.
                    if (p.isPlaying && curPos == activity.lastPlayPosition) activity.frozenTicks++ else activity.frozenTicks = 0
                    activity.lastPlayPosition = curPos
                    val curOff = activity.renderedFrames
                    if (p.isPlaying) {
                        if (p.videoFormat != null && !activity.seeking && !activity.playerHidden) {
                            // Counts ticks where renderedFrames is unchanged while playing with a
                            // visible surface. 4 such ticks trigger recovery, and 4 changing ticks
                            // reset resurfaceCount.
                            if (curOff == activity.lastRenderedFrames) activity.stuckFrameTicks++
                            else { activity.stuckFrameTicks = 0; if (++activity.movingFrameTicks >= 4) activity.resurfaceCount = 0 }
                        } else activity.stuckFrameTicks = 0
                    } else activity.stuckFrameTicks = 0
                    activity.lastRenderedFrames = curOff
                    if (activity.stuckFrameTicks >= 4) {
                        activity.stuckFrameTicks = 0; activity.movingFrameTicks = 0
                        // Only the first recovery since the last reset remounts natively. Later
                        // ones ask the page to resurface.
                        if (++activity.resurfaceCount == 1) activity.restorePlayer(p)
                        else activity.runWebScript("window.onNativePlayer&&onNativePlayer('resurface')")
                    } else if (activity.frozenTicks >= 5 && !activity.seeking) {
                        activity.frozenTicks = 0
                        if (++activity.resurfaceCount == 1) activity.restorePlayer(p)
                        else activity.runWebScript("window.onNativePlayer&&onNativePlayer('resurface')")
                    }
                    // Buffering atascado: hasta 4 remontajes del reproductor.
                    if (activity.stallTicks >= 3 * 4 && activity.streamRetries < 4) {
                        // At most 4 remounts until 5 playing ticks reset streamRetries.
                        activity.stallTicks = 0; activity.streamRetries++
                        activity.restorePlayer(p)
                    }
                }
                // Reposts every 2 s even when there is no player.
                activity.webView.postDelayed(this, 2_000)
            }
            4 -> { // refresca el progreso cada 250 ms mientras esté activo
                if (activity.seekPreview) {
                    activity.updateProgress()
                    activity.webView.postDelayed(this, 250)
                }
            }
            else -> { // buffering atascado: remonta el reproductor o avisa a la web
                val p = activity.player ?: return
                if (p.playbackState == Player.STATE_BUFFERING && p.playWhenReady) {
                    // If the buffered position moved, it waits another 12 s. If it is unchanged 12
                    // s later, it recovers. The loop ends once the player stops buffering.
                    if (p.bufferedPosition != activity.stallBufferedPosition) {
                        activity.stallBufferedPosition = p.bufferedPosition
                        activity.webView.postDelayed(this, 12_000)
                    } else {
                        // Only the first stall counted in stallRecoveries remounts natively. Later ones
                        // notify the page.
                        if (++activity.stallRecoveries == 1) activity.restorePlayer(p)
                        else activity.runWebScript("window.onNativePlayer&&onNativePlayer('resurface')")
                        activity.webView.postDelayed(this, 12_000)
                    }
                }
            }
        }
    }
}
