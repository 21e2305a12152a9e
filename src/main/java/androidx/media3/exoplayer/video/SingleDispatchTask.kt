/*
 * Runs one of many small jobs, chosen by the integer tag, each on the object in target cast to the
 * type that tag expects. Most cases forward to a single call on target. Several cases carry their
 * own logic: delivering a player message and marking it processed, releasing a video surface,
 * counting down codec flushes, a Cast heartbeat loop, probing a DLNA device from its description
 * XML, and polling a DLNA renderer's state. Cases 17 and 19 loop with one-second sleeps until a
 * flag on their target is set, so they hold their thread for that whole time.
 */
package androidx.media3.exoplayer.video

import analytics.EventAction
import analytics.AnalyticsCollector
import android.app.NotificationManager
import android.os.HandlerThread
import android.view.View
import androidx.media3.ui.PlayerView
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import audio.AudioOutput
import codec.CodecCallback
import com.milavan.tv.RemindService
import kotlinx.coroutines.Job
import kotlin.jvm.functions.Function0
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONObject
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.PlayerMessage.Sender as MessageSender
import kotlin.jvm.internal.Ref.ObjectRef as ObjectHolder
import app.tv.ui.CastSession
import app.tv.ui.DlnaDevice
import app.tv.ui.DlnaPlayer
import app.tv.ui.DlnaSupport
import app.tv.ui.EmojiDialog
import app.tv.ui.findClickableView
import app.tv.ui.Player
import render.ChunkLoader
import render.TextureUpdater
import androidx.media3.common.Player as PlayerController
import source.LoaderOwner
import surface.VideoSurface
import androidx.media3.common.util.Log as PlayerLog

/**
 * Runnable that dispatches on tag, with target holding the object for that case. The cast in each case
 * must match the type of target, or run() throws ClassCastException.
 */
class SingleDispatchTask(
     @JvmField val tag: Int,
     @JvmField val target: Any
) : Runnable {

     /**
      * sender is not used. This form always builds case 3 for delivering the message.
      */
     constructor(sender: MessageSender, message: PlayerMessage) : this(3, message)

     /**
      * Tags 1 and 10 are not listed, so they fall to the else branch, as do negative values and
      * values above 21; all of these cast target to EmojiDialog.
      */
     override fun run() {
        when (tag) {
            0 -> runCounter(target as FlushCounter)
            2 -> runVideoSurfaceReleaseRunnable(target as VideoSurface)
            3 -> runMessageDelivery(target as PlayerMessage)
            4 -> runCollectorRelease(target as AnalyticsCollector)
            5 -> runSkippedSilenceCheck(target as AudioOutput)
            6 -> runLoaderReleaseRunnable(target as LoaderOwner)
            7 -> runChunkLoadRunnable(target as ChunkLoader)
            8 -> runTextureUpdateRunnable(target as TextureUpdater)
            9 -> runInvalidateRunnable(target as PlayerView)
            // Cancels the Job with a null cause.
            11 -> (target as Job).cancel(null)
            12 -> runFlushCountDecrement(target as CodecCallback)
            13 -> runQuitRunnable(target as HandlerThread)
            14 -> runPlayerReleaseRunnable(target as PlayerController)
            // The lambda's return value is discarded.
            15 -> (target as Function0<*>).invoke()
            16 -> (target as Player).stop()
            17 -> runCastPingRunnable(target as CastSession)
            18 -> runDlnaDeviceProbe(target as String)
            19 -> runDlnaPlayerRunnable(target as DlnaPlayer)
            20 -> runFocusTaskRunnable(target as ObjectHolder<*>)
            21 -> runNotificationPostRunnable(target as RemindService)
            else -> runDialogFocus(target as EmojiDialog)
        }
    }

    /**
     * Lowers count by one and does nothing else.
     */
    private fun runCounter(counter: FlushCounter) {
        counter.count--
    }

    private fun runMessageDelivery(message: PlayerMessage) {
        try {
            synchronized(message) {}
            try {
                message.target.handleMessage(message.type, message.payload)
            } finally {
                // Because this is in a finally block, the message is marked processed whether
                // handleMessage returns or throws.
                message.markAsProcessed(true)
            }
        } catch (e: ExoPlaybackException) {
            PlayerLog.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
            // Rethrown unchecked because run() cannot declare ExoPlaybackException.
            throw RuntimeException(e)
        }
    }

    private fun runQuitRunnable(handlerThread: HandlerThread) {
        handlerThread.quit()
    }

    /**
     * Each listener's player has its video output cleared only while a Surface exists, so no
     * player still targets it when it is released.
     */
    private fun runVideoSurfaceReleaseRunnable(videoSurface: VideoSurface) {
        val surface = videoSurface.surface

        if (surface != null) {
            for (listener in videoSurface.listeners) {
                listener.player.setVideoOutput(null)
            }
        }
        val surfaceTexture = videoSurface.surfaceTexture
        surfaceTexture?.release()
        surface?.release()

        // Both fields are nulled, so a second run finds nothing to release.
        videoSurface.surfaceTexture = null
        videoSurface.surface = null
    }

    private fun runCollectorRelease(collector: AnalyticsCollector) {
        // The event is sent before the listeners are released, so they can still receive it.
        collector.sendEvent(collector.currentEventTime(), 1028, EventAction(18))
        collector.listeners.release()
    }

    private fun runSkippedSilenceCheck(output: AudioOutput) {
        // The threshold is 300000 µs. A value of 299999 does nothing, while 300000 fires
        // onThreshold. The counter is then reset to 0, so the next call needs another full 300000.
        if (output.elapsedUs >= 300000L) {
            output.listener.onThreshold()
            output.elapsedUs = 0L
        }
    }

    private fun runLoaderReleaseRunnable(loader: LoaderOwner) {
        loader.releaseLoader()
    }

    private fun runCastPingRunnable(session: CastSession) {
        // Each pass sends one heartbeat, and any send failure ends the loop. The outer loop also
        // ends once closed is set.
        while (!session.closed) {
            try {
                val heartbeat = JSONObject().put("type", "PING")
                session.sendMessage("urn:x-cast:com.google.cast.tp.heartbeat", "receiver-0", heartbeat)
            } catch (e: Exception) {
                break
            }

            var shouldBreak = false
            // Five one-second ticks between heartbeats, polling media status on each tick
            for (i in 0..4) {
                try {
                    // An interrupted or failed sleep sets shouldBreak, which stops the outer
                    // heartbeat loop after this inner loop exits.
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    shouldBreak = true
                    break
                }
                // Returns as soon as the session is closed, without waiting for the rest of the
                // ticks.
                if (session.closed) return
                // The status request is skipped until a transport id and a nonzero media session
                // id are both known.
                if (session.transportId.isBlank() || session.mediaSessionId == 0) continue
                try {
                    val transportId = session.transportId
                    val status = JSONObject()
                        .put("type", "GET_STATUS")
                        .put("requestId", session.requestId++)
                    // requestId is post-incremented, so each status request carries a new id.
                    // Failures to send are ignored.
                    session.sendMessage("urn:x-cast:com.google.cast.media", transportId, status)
                } catch (e: Exception) { }
            }
            if (shouldBreak) break
        }
    }

    private fun runDlnaDeviceProbe(location: String) {
        try {
            val descXml = DlnaSupport.httpRequest(location, "GET", null, null)
            // The tempered pattern keeps each match inside a single service element, and DOTALL
            // lets it span newlines. If no AVTransport service is found, the method returns
            // without registering a device.
            val avTpm = Pattern.compile("<service>(?:(?!</service>).)*?AVTransport(?:(?!</service>).)*?</service>", Pattern.DOTALL)
                .toRegex().find(descXml)
                ?.value ?: return
            // RenderingControl is optional; without it, the volume control URL stays empty.
            val renderCtrl = Pattern.compile("<service>(?:(?!</service>).)*?RenderingControl(?:(?!</service>).)*?</service>", Pattern.DOTALL)
                .toRegex().find(descXml)
                ?.value

            val url = URL(location)
            val rawUdn = DlnaSupport.extractTag(descXml, "UDN")
            // When the UDN is blank, the location string is used as the map key instead.
            val udn = rawUdn.ifBlank { location }
            val name = DlnaSupport.extractTag(descXml, "friendlyName").ifBlank { url.host!! }
            val manufacturer = DlnaSupport.extractTag(descXml, "manufacturer")
            val model = DlnaSupport.extractTag(descXml, "modelName")
            val controlUrlVal = DlnaSupport.extractTag(avTpm, "controlURL")
            val controlUrl = if (controlUrlVal.isBlank()) "" else URL(url, controlUrlVal).toString()
            val volCtrlVal = if (renderCtrl != null) DlnaSupport.extractTag(renderCtrl, "controlURL") else null
            val volCtrl = if (volCtrlVal.isNullOrBlank()) "" else URL(url, volCtrlVal).toString()
            val device = DlnaDevice(udn, name, manufacturer, model, controlUrl, volCtrl, url.host)
            // A device is stored only if it has an AVTransport control URL. Reusing a udn
            // overwrites the earlier entry.
            if (controlUrl.isNotBlank()) {
                DlnaSupport.dlnaDevices[udn] = device
            }
        } catch (e: Exception) { }
    }

    /**
     * Polls the renderer once per second until finished is set or an interrupted sleep returns.
     */
    private fun runDlnaPlayerRunnable(player: DlnaPlayer) {
        // Counts consecutive polls that failed to reach the renderer
        var errorCount = 0
        while (!player.finished) {
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
                return
            }
            try {
                val transportInfo = DlnaSupport.soapRequest(player.device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "GetTransportInfo", "<InstanceID>0</InstanceID>")
                val transState = DlnaSupport.extractTag(transportInfo, "CurrentTransportState")
                val posInfo = DlnaSupport.soapRequest(player.device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "GetPositionInfo", "<InstanceID>0</InstanceID>")
                val posSec = DlnaSupport.parseTime(DlnaSupport.extractTag(posInfo, "RelTime"))
                val durStr = DlnaSupport.extractTag(posInfo, "TrackDuration")
                val dur = DlnaSupport.parseTime(durStr)
                try {
                    // Duration is updated only when it is positive, so a renderer that reports 0
                    // leaves the last known value in place.
                    if (dur > 0.0) player.duration = dur
                    player.seekPosition = posSec
                    // Records when seekPosition was sampled, paired with the position stored just
                    // above.
                    player.seekTimeMillis = System.currentTimeMillis()
                    player.playing = transState == "PLAYING"
                    when (transState) {
                        "PLAYING" -> {
                            // A pending seek is applied once, on the first PLAYING seen before
                            // started is set. It is cleared before seekTo runs, so it is not
                            // applied again.
                            if (!player.started && player.pendingSeek >= 1.0) {
                                val seekPos = player.pendingSeek
                                player.pendingSeek = 0.0
                                player.seekTo(seekPos)
                            }
                            player.started = true
                            player.state = "casting"
                        }
                        "PAUSED_PLAYBACK" -> {
                            player.started = true
                            player.state = "paused"
                        }
                        "STOPPED", "NO_MEDIA_PRESENT" -> {
                            // After playback has started, a stop ends the session as idle. Before
                            // it has started, stops are tolerated until 20000 ms after
                            // startTimeMillis. For example, a stop at 5 s keeps polling, but a
                            // stop at 21 s ends the session as error.
                            if (player.started || System.currentTimeMillis() - player.startTimeMillis > 20000L) {
                                player.state = if (player.started) "idle" else "error"
                                player.finished = true
                                return
                            }
                        }
                        "TRANSITIONING" -> {
                            if (!player.started) player.state = "connecting"
                        }
                    }
                    // A successful poll resets the counter, and continue skips the increment
                    // below.
                    errorCount = 0
                    continue
                } catch (e: Exception) {
                    // A failure while updating fields sets errorCount to 0, and the increment
                    // below then makes it 1. A failed SOAP request increments without any reset.
                    errorCount = 0
                }
            } catch (e: Exception) { }
            errorCount++
            if (errorCount > 6 && !player.finished) {
                player.state = "error"
                player.finished = true
                break
            }
        }
    }

    private fun runChunkLoadRunnable(loader: ChunkLoader) {
        loader.load(false)
    }

    private fun runPlayerReleaseRunnable(player: PlayerController) {
        player.release()
    }

    private fun runTextureUpdateRunnable(updater: TextureUpdater) {
        updater.update()
    }

    private fun runFocusTaskRunnable(holder: ObjectHolder<*>) {
        (holder.element as View).requestFocus()
    }

    private fun runFlushCountDecrement(callback: CodecCallback) {
        // All changes happen under callback.lock. Once shutDown is set, the count is left
        // untouched.
        synchronized(callback.lock) {
            if (callback.shutDown) return@synchronized
            callback.pendingFlushCount -= 1
            // Reaching exactly 0 runs flushInternal. Going below 0 stores an IllegalStateException
            // instead; the nested lock is the same monitor and is re-entered.
            if (callback.pendingFlushCount <= 0L) {
                if (callback.pendingFlushCount < 0L) {
                    val e = IllegalStateException()
                    synchronized(callback.lock) {
                        callback.pendingException = e
                    }
                } else {
                    callback.flushInternal()
                }
            }
        }
    }

    private fun runDialogFocus(panel: EmojiDialog) {
        // Focus goes to focusTarget first, then to a clickable view found with true, then to one
        // found with false. If none exists, nothing receives focus.
        val focusTarget = panel.focusTarget ?: run {
            panel.container.findClickableView(true) ?: run {
                panel.container.findClickableView(false)
            }
        }
        focusTarget?.requestFocus()
    }

    private fun runNotificationPostRunnable(service: RemindService) {
        // NotificationManager replaces a notification posted again under the same id, so repeated
        // posts update a single entry. Any failure is swallowed.
        try {
            (service.getSystemService("notification") as NotificationManager)
                .notify(4107, service.buildNotification())
        } catch (e: Exception) { }
    }

    /**
     * Schedules a redraw of the view.
     */
    private fun runInvalidateRunnable(v: View) {
        v.invalidate()
    }
}
