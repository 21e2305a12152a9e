package app.tv.ui

import android.content.Context
import android.net.wifi.WifiManager
import androidx.media3.exoplayer.video.SingleDispatchTask
import app.model.DlnaDiscoveryRunnable
import java.io.IOException
import java.net.DatagramPacket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Descubrimiento DLNA por SSDP y utilidades HTTP/SOAP para controlar MediaRenderer. */
internal object DlnaSupport {
    /** Indica si el descubrimiento SSDP está activo. */
    @Volatile var running = false
    var multicastLock: WifiManager.MulticastLock? = null

    /** Dispositivos DLNA conocidos, por id. */
    val dlnaDevices = ConcurrentHashMap<String, DlnaDevice>()
    /** Instante (currentTimeMillis) de la última respuesta SSDP por URL LOCATION. */
    @JvmField
    val lastSeen = ConcurrentHashMap<String, Long>()

    /**
     * & is replaced first so that the entities added by the later replacements are not escaped
     * again.
     */
    @JvmStatic
    fun escapeXml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    /**
     * The query is dropped before the extension check, so "a.ts?x=1" gives video/mpeg. Unknown
     * extensions fall back to video/mp4.
     */
    @JvmStatic
    fun mimeTypeFor(u: String): String { val p = u.substringBefore('?').lowercase(Locale.ROOT)
        return when { p.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"; p.endsWith(".mkv") -> "video/x-matroska"; p.endsWith(".ts") -> "video/mpeg"; p.endsWith(".avi") -> "video/x-msvideo"; else -> "video/mp4" } }

    /** SOAP contra el controlURL. Devuelve el cuerpo de la respuesta. */
    @JvmStatic
    @Throws(IOException::class)
    fun soapRequest(controlUrl: String, serviceType: String, action: String, argsXml: String): String {
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<s:Body><u:$action xmlns:u=\"$serviceType\">$argsXml</u:$action></s:Body></s:Envelope>"
        return httpRequest(controlUrl, "POST", envelope, "$serviceType#$action")
    }

    /** GET/POST HTTP sencillo. Devuelve el cuerpo (lanza IOException en error). */
    @Throws(IOException::class)
    fun httpRequest(url: String, method: String, body: String?, soapAction: String?): String {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = 4000; c.readTimeout = 6000; c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
            // The header value is the quoted "serviceType#action" pair that UPnP control expects.
            if (soapAction != null) c.setRequestProperty("SOAPACTION", "\"$soapAction\"")
            c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        }
        // A non-2xx response reads the error body. If there is none, it throws with just the
        // status.
        val text = (if (c.responseCode in 200..299) c.inputStream else c.errorStream
            ?: throw IOException("HTTP ${c.responseCode}")).bufferedReader().use { it.readText() }
        // The message carries at most 200 characters of the body.
        if (c.responseCode !in 200..299) throw IOException("HTTP ${c.responseCode}: ${text.take(200)}")
        return text
    }

    /** "h:mm:ss" → segundos (0 si no tiene ese formato). */
    fun parseTime(s: String): Double {
        // "1:02:03.5" gives 3600 + 120 + 3.5 = 3723.5 s. Any other shape or a non-number gives 0.
        val p = s.trim().split(":"); if (p.size != 3) return 0.0
        return try { p[0].toDouble() * 3600 + p[1].toDouble() * 60 + p[2].toDouble() } catch (_: Exception) { 0.0 }
    }

    /** Busca MediaRenderer por SSDP durante unos 4 s y lanza en otro hilo el
     *  tratamiento de cada LOCATION que no corresponda a un dispositivo ya conocido. */
    @Throws(IOException::class)
    fun discoverSsdp() {
        val socket = MulticastSocket(null)
        try {
            // Bound to an ephemeral port where the unicast replies arrive. The 1.5 s timeout lets
            // the loop recheck running and the deadline.
            socket.setReuseAddress(true); socket.bind(InetSocketAddress(0)); socket.soTimeout = 1500
            val msearch = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n" +
                "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").toByteArray(Charsets.UTF_8)
            // The system property ssdp.address, when set, sends the search to that address instead of the
            // SSDP group (runs and tests against a stand-in renderer on this machine).
            val group = InetAddress.getByName(System.getProperty("ssdp.address") ?: "239.255.255.250")
            // Sent twice because UDP may drop a datagram. MX 2 lets responders delay up to 2 s,
            // inside the 4 s window.
            repeat(2) { socket.send(DatagramPacket(msearch, msearch.size, group, 1900)) }
            val end = System.currentTimeMillis() + 4_000
            val buf = ByteArray(2048)
            while (running && System.currentTimeMillis() < end) {
                val pkt = DatagramPacket(buf, 2048)
                try { socket.receive(pkt) } catch (e: SocketTimeoutException) { continue }
                val resp = String(pkt.data, 0, pkt.length, Charsets.UTF_8)
                val loc = Regex("""(?im)^location:\s*(\S+)""").find(resp)?.groupValues?.get(1) ?: continue
                // put always refreshes the timestamp. A LOCATION is skipped only when it was seen
                // before and contains a known device's location, so a first sighting is always
                // handled.
                if (lastSeen.put(loc, System.currentTimeMillis()) != null &&
                    dlnaDevices.values.any { loc.contains(it.location) }) continue
                Thread(SingleDispatchTask(18, loc)).start()
            }
        } finally { try { socket.close() } catch (e: Exception) {} }
        // Together with the 4 s window, each full call takes about 6.5 s.
        try { Thread.sleep(2_500) } catch (e: Exception) {}
    }

    /** Texto (sin espacios extremos) de la primera etiqueta <tag> del XML, o "". */
    fun extractTag(xml: String, tag: String): String =
        Regex("<$tag>([^<]*)</$tag>").find(xml)?.groupValues?.get(1)?.trim() ?: ""

    /** Adquiere el MulticastLock que necesita el SSDP y arranca el hilo de descubrimiento. */
    @Synchronized fun startMulticastLock(context: Context) {
        // Idempotent while running. running is set before the lock, so a failed acquire still
        // starts discovery.
        if (running) return
        running = true
        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Not reference-counted, so one release frees it however often it was acquired.
            multicastLock = wm.createMulticastLock("tvcast-dlna").apply { setReferenceCounted(false); acquire() }
        } catch (e: Exception) {}
        // A daemon thread does not keep the process from exiting.
        Thread(DlnaDiscoveryRunnable(1)).apply { isDaemon = true; start() }
    }
}
