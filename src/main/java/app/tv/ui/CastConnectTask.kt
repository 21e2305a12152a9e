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
    val client: Player,
    val host: String,
    val deviceId: String,
    val appId: String,
    val secure: Boolean,
    val caseIndex: Int,
) : Runnable {
    override fun run() {
        when (caseIndex) {
            0 -> (client as DlnaPlayer).load(host, deviceId, appId, secure)
            1 -> (client as CastSession).run {
                title = this@CastConnectTask.deviceId
                pendingLoad = PendingLoad(host, this@CastConnectTask.deviceId, this@CastConnectTask.appId, secure)
                try {
                    val trustAll = arrayOf<TrustManager>(TrustAllManager())
                    val ctx = SSLContext.getInstance("TLS").apply { init(null, trustAll, SecureRandom()) }
                    val factory = ctx.socketFactory
                    val sock = (factory.createSocket() as SSLSocket).also {
                        it.connect(InetSocketAddress(device.host, device.port), 8000)
                        it.soTimeout = 0
                        it.startHandshake()
                    }
                    this.sock = sock
                    out = DataOutputStream(sock.outputStream)
                    sendMessage("urn:x-cast:com.google.cast.tp.connection",
                        "receiver-0", JSONObject().put("type", "CONNECT"))
                    sendMessage("urn:x-cast:com.google.cast.receiver",
                        "receiver-0", JSONObject()
                            .put("type", "LAUNCH").put("appId", appId).put("requestId", requestId++))
                    Thread(SingleDispatchTask(17, this)).start()
                    readLoop(DataInputStream(sock.inputStream))
                } catch (e: Exception) {
                    if (!closed) state = "error"
                } finally {
                    try { this.sock?.close() } catch (e: Exception) {}
                }
            }
            else -> client.load(host, deviceId, appId, secure)
        }
    }
}
