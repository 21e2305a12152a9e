/*
 * Loads media into one of three player kinds, chosen by caseIndex. For a cast session it stores
 * the pending load and opens a TLS socket to the device. It sends CONNECT and then LAUNCH on the
 * receiver channel, and blocks this thread reading replies until the socket ends or fails. The
 * socket is closed afterwards in either case.
 */
package app.tv.ui

import androidx.media3.exoplayer.video.SingleDispatchTask
import cast.PendingLoad
import org.json.JSONObject
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager

/** Загрузка медиа в плеер; для CastSession — TLS-подключение, CONNECT/LAUNCH и чтение ответов в этом потоке. */
class CastConnectTask(
    val player: Player,
    val url: String,
    val title: String,
    val poster: String,
    val live: Boolean,
    val caseIndex: Int,
) : Runnable {
    override fun run() {
        when (caseIndex) {
            // caseIndex must match the player's concrete type, otherwise the cast throws outside
            // any try.
            0 -> (player as DlnaPlayer).load(url, title, poster, live)
            1 -> (player as CastSession).run {
                title = this@CastConnectTask.title
                // The pending load is stored before connecting, so it is already in place when
                // replies start to be read.
                pendingLoad = PendingLoad(url, this@CastConnectTask.title, this@CastConnectTask.poster, live)
                try {
                    val trustAll = arrayOf<TrustManager>(TrustAllManager())
                    val ctx = SSLContext.getInstance("TLS").apply { init(null, trustAll, SecureRandom()) }
                    val factory = ctx.socketFactory
                    val sock = (factory.createSocket() as SSLSocket).also {
                        // Connecting waits at most 8 s. soTimeout 0 then lets reads block with no
                        // limit while the read loop waits for device messages.
                        it.connect(InetSocketAddress(device.host, device.port), 8000)
                        it.soTimeout = 0
                        it.startHandshake()
                    }
                    // The socket and output stream are set on the session before any message is
                    // sent.
                    this.sock = sock
                    out = DataOutputStream(sock.outputStream)
                    sendMessage("urn:x-cast:com.google.cast.tp.connection",
                        "receiver-0", JSONObject().put("type", "CONNECT"))
                    sendMessage("urn:x-cast:com.google.cast.receiver",
                        "receiver-0", JSONObject()
                            .put("type", "LAUNCH").put("appId", appId).put("requestId", requestId++))
                    Thread(SingleDispatchTask(17, this)).start()
                    // Blocks this thread until the stream ends or throws.
                    readLoop(DataInputStream(sock.inputStream))
                } catch (e: Exception) {
                    // A failure that happens after closed is set leaves the state unchanged.
                    if (!closed) state = "error"
                } finally {
                    try { this.sock?.close() } catch (e: Exception) {}
                }
            }
            else -> player.load(url, title, poster, live)
        }
    }
}
