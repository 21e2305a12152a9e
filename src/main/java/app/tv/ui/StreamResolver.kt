package app.tv.ui

import com.milavan.tv.MainActivity
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Locale

/** Sigue redirecciones con HEAD y decide si el stream es HLS; el resultado se
 *  entrega en el hilo de UI. */
internal class StreamResolver(
    private val url: String, private val activity: MainActivity,
    private val userAgent: String, private val bridge: WebBridge,
    private val live: Boolean, private val startPosition: Long
) : () -> Unit {
    override fun invoke() {
        var cur = url; var resolved = url; var hls = false
        // At most 5 requests are made. If every hop redirects, the original URL is delivered with
        // hls false.
        for (i in 0 until 5) {
            try {
                val c = URL(cur).openConnection() as HttpURLConnection
                // Redirects are followed by hand so that each hop is counted and a relative
                // Location resolves against the current URL, e.g. "/live/x.m3u8".
                c.connectTimeout = 8000; c.readTimeout = 8000; c.instanceFollowRedirects = false
                c.requestMethod = "HEAD"; c.setRequestProperty("User-Agent", userAgent)
                val code = c.responseCode
                if (code in 300..399) {
                    val loc = c.getHeaderField("Location"); c.disconnect()
                    if (loc == null || loc.isBlank()) break
                    cur = URI(cur).resolve(loc).toString(); continue
                }
                val ct = c.contentType ?: ""
                // Solo se entrega la URL final si respondió sin redirección.
                resolved = cur
                // HLS is detected from a content type containing "mpegurl" or a path ending in
                // .m3u8, ignoring the query.
                hls = ct.lowercase(Locale.ROOT).contains("mpegurl") || cur.substringBefore('?').lowercase(Locale.ROOT).endsWith(".m3u8")
                c.disconnect(); break
            } catch (e: Exception) { break }
        }
        // Any exception stops the loop, so the last good values are delivered.
        activity.runOnUiThread(DeferredCallTask(bridge, resolved, userAgent, live, hls, startPosition))
    }
}
