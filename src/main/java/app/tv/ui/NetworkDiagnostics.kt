/*
 * Works out why live TV playback is failing and returns one DiagnosisResult with a code, a title,
 * a message and steps for the user. diagnose checks from the device outward: whether there is an
 * active network, whether the internet is reachable, whether the stream's host resolves and
 * accepts TCP, Wi-Fi signal and link speed, then measured bitrate. It stops at the first check
 * that fails. Every network probe runs through runWithTimeout on the shared executor, so the
 * caller blocks until each probe finishes or times out: up to about 22 s in the worst case (7.6 +
 * 4.8 + 4 + 5.8).
 */
package app.tv.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object NetworkDiagnostics {
    /**
     * Shared cached pool that runs every probe submitted by runWithTimeout. Threads are created on
     * demand, so probes run at the same time never queue behind each other.
     */
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * The user-facing text depends on isTv. actualBps and requiredBps only matter when both are
     * positive.
     */
    @JvmStatic
    fun diagnose(context: Context, streamUrl: String, actualBps: Long, requiredBps: Long, isTv: Boolean): DiagnosisResult {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Any failure reading the network or its capabilities becomes null and is reported as
        // no_network.
        val network = runCatching { cm.activeNetwork }.getOrNull()
        val caps = network?.let { runCatching { cm.getNetworkCapabilities(it) }.getOrNull() }

        // Shared by the TV no_network steps and the first no_internet step.
        val fixStep = "Перезагрузите роутер: выключите на 30 секунд и включите"

        if (network == null || caps == null) {
            return DiagnosisResult("no_network", "Нет подключения к сети", if (isTv) "Приставка не подключена ни к Wi-Fi, ни по кабелю. Пока связи нет, телевидение работать не может." else "Телефон не подключён ни к Wi-Fi, ни к мобильному интернету. Пока связи нет, телевидение работать не может.", if (isTv) { listOf("Проверьте, что Wi-Fi включён и приставка подключена к вашей сети", "Если у вас кабель, проверьте, что он плотно вставлен в приставку и в роутер", fixStep) } else { listOf("Включите Wi-Fi или мобильный интернет", "Выключите и снова включите режим полёта", "Если Wi-Fi подключён, перезагрузите роутер: выключите на 30 секунд и включите") })
        }

        val hasWifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        var wifiRssi = 0
        var wifiSpeedMbit = 0
        // Starts at 4, the top of the 0..4 scale, so a device off Wi-Fi or one whose signal could
        // not be read never hits the weak-signal branches (level <= 1).
        var signalLevel = 4
        if (hasWifi) {
            try {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val info = wm.connectionInfo
                wifiRssi = info.rssi
                // linkSpeed is assigned before the level is computed, so a failure in
                // calculateSignalLevel keeps the measured speed and leaves the level at 4.
                runCatching { wifiSpeedMbit = info.linkSpeed; signalLevel = WifiManager.calculateSignalLevel(wifiRssi, 5) }
            } catch (e: Throwable) {}
        }

        // Either public resolver answering on 443 counts as internet access; the worst case is two
        // 3.8 s waits.
        // The resolvers can be pointed elsewhere (comma-separated) with the netcheck.hosts system property.
        var baseReachable = System.getProperty("netcheck.hosts", "1.1.1.1,8.8.8.8").split(",").any { isReachable(443, 3000, it) }
        var appApiAlive = false
        // Only probed once the internet is reachable, with a 4.8 s cap. The result only changes
        // the wording of provider_down.
        if (baseReachable) { appApiAlive = runWithTimeout(800L + 4000) { isAppApiAlive() } as Boolean }

        if (!baseReachable) {
            val steps = mutableListOf<String>()
            // A phone without Wi-Fi gets the mobile balance check. Any other device gets the
            // router reboot step.
            steps.add(if (!hasWifi && !isTv) "Проверьте баланс и включён ли мобильный интернет" else fixStep)
            steps.add(if (isTv) "Проверьте, работает ли интернет на телефоне в этой же сети" else "Проверьте, открываются ли сайты в браузере")
            if (signalLevel <= 1 && hasWifi) steps.add(if (isTv) "Сигнал Wi-Fi слабый: поднесите роутер ближе или подключите приставку кабелем" else "Сигнал Wi-Fi слабый: подойдите ближе к роутеру")
            steps.add("Если интернета нет и на других устройствах, это неполадка у вашего интернет-провайдера")
            // Without Wi-Fi, a TV box is assumed to be on cable and a phone on mobile data.
            val title = if (hasWifi) "Wi-Fi есть, а интернета нет" else if (isTv) "Кабель подключён, а интернета нет" else "Мобильная сеть есть, а интернета нет"
            return DiagnosisResult("no_internet", title, "${if (isTv) "Приставка" else "Телефон"} видит ${if (hasWifi) "роутер" else "сеть"}, но выйти в интернет не может. Скорее всего, проблема в роутере или у вашего интернет-провайдера.", steps)
        }

        var host = ""
        // A malformed URL leaves host empty, and then all stream-host checks below are skipped.
        try { host = URL(streamUrl).host } catch (e: Throwable) {}
        var port = 80
        try { val u = URL(streamUrl); port = if (u.port > 0) u.port else if (u.protocol == "https") 443 else 80 } catch (e: Throwable) {}
        if (host.isNotEmpty()) {
            // A DNS lookup that fails or takes longer than 4 s counts as unresolved and leads to
            // provider_dns.
            if (runWithTimeout(4000L) { InetAddress.getByName(host); true } as Boolean) {
                // A TCP connect with a 5 s connect timeout, 5.8 s overall. Failure means the
                // provider's server is down even though DNS works.
                if (!isReachable(port, 5000, host)) {
                    val pre = "Ваш интернет работает" + if (appApiAlive) ", наш сервер отвечает" else ""
                    val steps = listOf(if (isTv) "Подождите несколько минут: приставка продолжит пробовать сама" else "Подождите несколько минут: приложение продолжит пробовать само", "Попробуйте включить другой канал или другого провайдера", "Если не проходит долго, напишите вашему поставщику каналов")
                    return DiagnosisResult("provider_down", "Сервер телеканалов не отвечает", "$pre, но сервер вашего поставщика каналов не отвечает. Это неполадка на его стороне, не у вас дома.", steps)
                }
            } else {
                val steps = listOf(if (isTv) "Подождите пару минут: приставка продолжит пробовать сама" else "Подождите пару минут: приложение продолжит пробовать само", "Перезагрузите роутер", "Если не проходит долго, напишите вашему поставщику каналов")
                return DiagnosisResult("provider_dns", "Не находится сервер телеканалов", "Интернет работает, но адрес сервера, откуда идёт телевидение, не определяется. Обычно это сбой у поставщика каналов или в настройках DNS роутера.", steps)
            }
        }

        // Checked before bitrate, so a weak signal takes priority even when the stream is also
        // slow.
        if (hasWifi && signalLevel <= 1) {
            val device = if (isTv) "приставки" else "телефона"
            val linkText = if (wifiSpeedMbit > 0) ", скорость связи $wifiSpeedMbit Мбит/с" else ""
            val tips = if (isTv) listOf("Поставьте роутер ближе к приставке или уберите преграды между ними", "Лучше всего подключить приставку кабелем", "Если роутер двухдиапазонный, подключитесь к сети 5 ГГц") else listOf("Подойдите ближе к роутеру или уберите преграды между вами", "Если роутер двухдиапазонный, подключитесь к сети 5 ГГц")
            return DiagnosisResult("wifi_weak", "Слабый сигнал Wi-Fi", "Интернет и сервер каналов работают, но сигнал Wi-Fi у $device очень слабый ($wifiRssi дБм$linkText). Поэтому картинка подвисает.", tips)
        }

        // Zero means the value is unknown and skips this check. With required 4,000,000 the
        // threshold is 3,000,000, so actual 2,500,000 is reported as slow.
        if (requiredBps > 0 && actualBps > 0 && actualBps < requiredBps * 0.75) {
            val detail = "Канал требует примерно ${formatSpeed(requiredBps)}, а доходит ${formatSpeed(actualBps)}. Вероятно, скорость режут на роутере, у провайдера или сеть занята другими устройствами."
            val steps = listOf("Отключите загрузки и видео на других устройствах дома", if (isTv) "Подключите приставку кабелем или ближе к роутеру" else "Подойдите ближе к роутеру", "В настройках можно выбрать больший буфер видео")
            return DiagnosisResult("slow", "Не хватает скорости", detail, steps)
        }

        // A link speed of 0 means it was not read, so only 1 to 24 Mbit/s counts as a slow link.
        if (hasWifi && wifiSpeedMbit in 1..24) {
            val detail = "Скорость связи с роутером всего $wifiSpeedMbit Мбит/с: для видео этого мало."
            val steps = listOf("Подключитесь к сети 5 ГГц, если она есть", if (isTv) "Поставьте роутер ближе или подключите приставку кабелем" else "Подойдите ближе к роутеру")
            return DiagnosisResult("wifi_slow", "Медленное соединение Wi-Fi", detail, steps)
        }

        // Reached only when every other check passed, so the fault is put on this channel.
        return DiagnosisResult("stream", "Канал не отдаёт картинку", "Ваша связь в порядке, интернет и сервер отвечают, но именно этот канал сейчас не присылает данные. Такое бывает, если у поставщика сбой на конкретном канале или на нём лимит подключений.", listOf(if (isTv) "Приставка переподключается сама" else "Приложение переподключается само", "Если не помогает, включите другой канал и вернитесь через несколько минут"))
    }

    /**
     * 2,500,000 gives "2,5 Мбит/с" and 800,000 gives "800 кбит/с". The dot is swapped for a comma
     * whatever the locale produced.
     */
    fun formatSpeed(bps: Long): String {
        if (bps >= 1_000_000L) return String.format("%.1f", bps / 1_000_000.0).replace('.', ',') + " Мбит/с"
        return "${bps / 1000} кбит/с"
    }

    /** Подключение к конкретному адресу [host]:[port] */
    fun isReachable(port: Int, timeoutMs: Int, host: String): Boolean {
        // The extra 800 ms lets the socket's own connect timeout fire first. A refused connection
        // or a resolution failure throws, and that becomes false.
        return runWithTimeout(timeoutMs + 800L) {
            // use closes the socket whether or not the connect succeeds.
            Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) }
            true
        } as Boolean
    }

    private fun isAppApiAlive(): Boolean {
        return try {
            // A null body counts as down.
            val body = app.shared.data.network.ApiHealthCheck.fetchHealthBody() ?: return false
            // A plain substring test: any body containing the quoted token, such as
            // {"status":"ok"}, passes.
            body.contains("\"ok\"")
        } catch (e: Throwable) {
            // Any exception from the health fetch counts as down.
            false
        }
    }

    /** Выполнить задачу с жёстким таймаутом; при истечении или ошибке — false */
    fun runWithTimeout(timeoutMs: Long, task: () -> Any?): Any? {
        // Returns the task's own value when it finishes in time. A timeout, interruption or
        // exception thrown by the task all give false.
        return try {
            // The task runs on the shared pool, so only this calling thread waits, bounded by
            // timeoutMs.
            val future = executor.submit(Callable { task() })
            future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) { false }
    }
}
