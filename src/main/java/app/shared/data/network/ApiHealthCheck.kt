package app.shared.data.network

import java.net.HttpURLConnection
import java.net.URL

/** Проверка живости API приложения для диагностики связи. */
object ApiHealthCheck {
    /** Тело ответа health-адреса (здоровый содержит "ok") или null; укладывается примерно в 4 с. */
    @JvmStatic fun fetchHealthBody(): String? = try {
        val c = URL("https://backend.example/api/ktv/health").openConnection() as HttpURLConnection
        c.connectTimeout = 2000; c.readTimeout = 2000
        try {
            if (c.responseCode in 200..299) c.inputStream.bufferedReader().use { it.readText() } else null
        } finally { c.disconnect() }
    } catch (e: Exception) { null }
}
