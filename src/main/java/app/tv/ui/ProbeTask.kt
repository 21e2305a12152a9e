package app.tv.ui

import android.media.MediaCodecList
import android.media.MediaFormat
import java.net.HttpURLConnection
import java.net.URL

class ProbeTask(
    private val mode: Int,
) : () -> Any? {
    /**
     * The result type depends on mode: Unit for 0, a Boolean for any other value.
     */
    override fun invoke(): Any? = when (mode) {
        0 -> Unit
        1 -> try {
            // Проверяем: есть ли видео-декодер AVC, HEVC или VP9, поддерживающий 3840x2160.
            val mimes = arrayOf(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                MediaFormat.MIMETYPE_VIDEO_HEVC,
                MediaFormat.MIMETYPE_VIDEO_VP9,
            )
            val list = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            list.codecInfos.any { info ->
                !info.isEncoder && info.supportedTypes.any { mime ->
                    mime.lowercase() in mimes && try {
                        // A decoder whose capabilities throw counts as lacking 4K for that type,
                        // and the scan moves on.
                        val caps = info.getCapabilitiesForType(mime)
                        caps.videoCapabilities?.isSizeSupported(3840, 2160) == true
                    } catch (e: Exception) { false }
                }
            }
        // Если список кодеков получить не удалось, считаем, что 4K поддерживается.
        } catch (e: Exception) { true }
        else -> {
            // Сервер доступен, если на HEAD-запрос пришёл код ниже 500.
            val connection = URL("https://media-portal.example/").openConnection() as HttpURLConnection
            connection.connectTimeout = 4000
            connection.readTimeout = 4000
            connection.requestMethod = "HEAD"
            connection.instanceFollowRedirects = true
            // Connection failures and timeouts are not caught here and reach the caller of call.
            // Only a received status decides the result, and redirects have already been followed.
            try {
                val code = connection.responseCode
                code in 100..499
            } finally {
                connection.disconnect()
            }
        }
    }
}
