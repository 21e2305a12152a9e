/*
 * Runs one of three jobs as a no-argument function, picked by mode: 0 fetches JSON, 1 fetches and
 * parses a playlist, and any other value closes a dialog and asks the page to play the URL. The
 * first and second values are cast per mode, so modes 0 and 1 need a token and user agent, the
 * others a dialog and bridge.
 */
package app.tv.ui

import com.milavan.tv.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.json.JSONTokener

internal class NativeTask(
    private val url: String, private val activity: MainActivity,
    private val first: Any, private val second: Any, private val mode: Int
) : () -> Unit {

    /**
     * Builds the playback job with mode 2, putting the dialog and bridge in the slots the else
     * branch casts back.
     */
    constructor(playlistDialog: EmojiDialog, activity: MainActivity, bridge: WebBridge, url: String) :
        this(url, activity, playlistDialog, bridge, 2)

    override fun invoke() {
        when (mode) {
            // Fetch JSON and hand it to the page
            0 -> {
                val token = first as String
                val ua = second as String
                val msg = try {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15_000
                        readTimeout = 90_000
                        instanceFollowRedirects = true
                        setRequestProperty("User-Agent", ua.ifEmpty { "KalishaTV/0.1" })
                    }
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    // The body may be any JSON value, such as an object, array or number, since
                    // nextValue parses only the first value.
                    JSONObject().put("ok", true).put("data", JSONTokener(body).nextValue())
                } catch (e: Exception) {
                    // Any failure, including a network error or malformed JSON, becomes an
                    // ok:false object naming the exception class, with an empty message when none
                    // exists.
                    JSONObject().put("ok", false).put("error", "${e.javaClass.simpleName}: ${e.message ?: ""}")
                }
                // The token goes back as a quoted JS string alongside the result object.
                activity.runWebScript("window.onNativeFetch&&onNativeFetch(${JSONObject.quote(token)}, $msg)")
            }

            // Fetch a playlist and hand the parsed channels to the page
            1 -> {
                val token = first as String
                val ua = second as String
                val msg = try {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15_000
                        readTimeout = 60_000
                        instanceFollowRedirects = true
                        setRequestProperty("User-Agent", ua.ifEmpty { "KalishaTV/0.1" })
                    }
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    JSONObject().put("ok", true)
                        .put("channels", PlaylistParser.parseChannels(body))
                        .put("epg", PlaylistParser.getEpgUrls(body))
                        .put("catchupType", PlaylistParser.getCatchupType(body))
                } catch (e: Exception) {
                    JSONObject().put("ok", false).put("error", "${e.javaClass.simpleName}: ${e.message ?: ""}")
                }
                activity.runWebScript("window.onNativeFetch&&onNativeFetch(${JSONObject.quote(token)}, $msg)")
            }

            else -> {
                val playlistDialog = first as EmojiDialog
                val bridge = second as WebBridge
                playlistDialog.dismissDialog()
                // Only on a TV device are the overlay reset and the TV panel hidden before
                // playback starts.
                if (activity.isTvDevice()) {
                    activity.resetOverlay(true, false)
                    bridge.tvPanel(false)
                }
                activity.runWebScript("window.onNativePlayer&&onNativePlayer(${JSONObject.quote("ts:$url")})")
            }
        }
    }
}
