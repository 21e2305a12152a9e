package app.model

import app.tv.ui.DlnaSupport
import app.tv.ui.MappedValueFunction

/**
 * Поток поиска DLNA: проходы SSDP (около 6,5 с каждый), пока поиск включён. После прохода
 * забываются адреса, молчащие дольше минуты, и устройства, на которые не указывает ни один адрес.
 */
// tag: the merged-lambda tag given by DlnaSupport; this class has one job.
class DlnaDiscoveryRunnable(@Suppress("UNUSED_PARAMETER") tag: Int) : Runnable {
    override fun run() {
        val stale = MappedValueFunction(0)
        while (DlnaSupport.running) {
            try { DlnaSupport.discoverSsdp() } catch (e: Exception) { Thread.sleep(2_500) }
            val cutoff = System.currentTimeMillis() - 60_000
            DlnaSupport.lastSeen.entries.removeAll { it.value < cutoff }
            DlnaSupport.dlnaDevices.entries.removeAll { stale.invoke(it) as Boolean }
        }
    }
}
