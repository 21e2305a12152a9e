/*
 * Resolves a stream's address before playback and then starts it on the UI thread. Unless the
 * address already ends in .m3u8, it follows up to five redirects with HEAD requests and decides
 * HLS from the content type or extension. It then passes the token, player view, resolved address,
 * user agent and HLS flag to a PlaybackStarter posted through runOnUiThread.
 */
package app.tv.ui

import androidx.media3.ui.PlayerView
import com.milavan.tv.MainActivity
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

class StreamProbeTask(
    private val url: String,
    private val activity: MainActivity,
    private val userAgent: String,
    private val token: Int,
    private val playerView: PlayerView,
) : () -> Unit {
    override fun invoke() {
        var currentUrl = url
        // finalUrl changes only on a non-redirect reply. After five redirects, a blank Location or
        // any exception, the original url is played, not the last redirect target.
        var finalUrl = currentUrl

        // The query is cut before the test, so "live.M3U8?t=1" counts as HLS and no request is
        // made.
        var isHls = currentUrl.substringBefore('?').lowercase().endsWith(".m3u8")
        if (!isHls) {
            // HEAD-запросами проходим не более 5 редиректов, чтобы узнать итоговый URL и,
            // по Content-Type или расширению, является ли поток HLS.
            var hop = 0
            while (hop < 5) {
                try {
                    val hc = URL(currentUrl).openConnection() as HttpURLConnection
                    hc.connectTimeout = 8000
                    hc.readTimeout = 8000
                    // Redirects are taken by hand so each Location can be read; URI.resolve turns
                    // a relative one such as "/b/x.m3u8" into a full address.
                    hc.instanceFollowRedirects = false
                    hc.requestMethod = "HEAD"
                    hc.setRequestProperty("User-Agent", userAgent)
                    val code = hc.responseCode
                    if (code in 300..399) {
                        val next = hc.getHeaderField("Location")
                        hc.disconnect()
                        if (next != null && !next.isBlank()) {
                            currentUrl = URI(currentUrl).resolve(next).toString()
                            hop++
                            continue
                        }
                        break
                    }
                    finalUrl = currentUrl
                    val ct = (hc.contentType ?: "").lowercase()
                    // "mpegurl" matches both application/vnd.apple.mpegurl and audio/x-mpegurl.
                    isHls = "mpegurl" in ct || currentUrl.substringBefore('?').lowercase().endsWith(".m3u8")
                    hc.disconnect()
                    break
                } catch (e: Exception) {
                    break
                }
            }
        }
        val startPlayback = PlaybackStarter(
            token, activity, playerView, finalUrl, userAgent, isHls,
        )
        activity.runOnUiThread(startPlayback)
        return Unit
    }
}
