package app.tv.ui

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Descubrimiento de receptores Google Cast por mDNS (NSD) y arranque de la
 *  reproducción en un receptor Cast o DLNA. */
object CastDiscovery {
    /** Listener de la búsqueda mDNS activa (null si no se está buscando). */
    @JvmField
    var discoveryListener: NsdDiscoveryListener? = null

    /** Arranca el descubrimiento DLNA (con su MulticastLock) y la búsqueda mDNS
     *  de _googlecast._tcp. */
    @Synchronized fun startDiscovery(ctx: Context) {
        // Runs before the listener check so that DLNA discovery restarts even while an mDNS search
        // is still registered. startMulticastLock itself returns early while running is true.
        DlnaSupport.startMulticastLock(ctx)
        // Only one mDNS search is kept. A repeated call leaves the existing listener in place.
        if (discoveryListener != null) return
        val mgr = ctx.applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
        nsdManager = mgr
        val l = NsdDiscoveryListener()
        discoveryListener = l
        try {
            mgr.discoverServices("_googlecast._tcp", NsdManager.PROTOCOL_DNS_SD, l)
        } catch (e: Exception) {
            // If registration throws, the listener is dropped so that a later call can retry.
            // nsdManager stays set.
            discoveryListener = null
        }
    }

    /** Detiene el descubrimiento DLNA y mDNS, libera el MulticastLock y vacía la cola. */
    @Synchronized fun stopDiscovery() {
        // Locks the DlnaSupport object, the same monitor as its @Synchronized startMulticastLock,
        // so running and the lock never change halfway during a concurrent start.
        synchronized(DlnaSupport) {
            // The SSDP receive loop sees this at its next check, within its 1.5 s socket timeout.
            DlnaSupport.running = false
            try {
                DlnaSupport.multicastLock?.release()
            } catch (e: Exception) { }
            DlnaSupport.multicastLock = null
        }
        try {
            discoveryListener?.let { nsdManager?.stopServiceDiscovery(it) }
        } catch (e: Exception) { }
        discoveryListener = null
        pendingServices.clear()
        // Cleared so that resolveNext can dequeue again after the next startDiscovery.
        resolving = false
    }

    var nsdManager: NsdManager? = null
    @JvmField
    var resolving = false
    /** Sesión de reproducción activa (Cast o DLNA). */
    @JvmField
    @Volatile var activeSession: Player? = null
    /** Dispositivos Cast (mDNS) por id. */
    @JvmField
    val castDevices = LinkedHashMap<String, Device>()
    /** Id of each resolved mDNS service, by service name, so that a lost service finds its device. */
    @JvmField
    val serviceIds = HashMap<String, String>()
    /** Servicios NSD pendientes de resolver, de uno en uno. */
    @JvmField
    val pendingServices = ArrayDeque<NsdServiceInfo>()
    /**
     * Cached pool: each connect task gets an idle thread or a new one, with no upper bound.
     */
    @JvmField
    val executor = Executors.newCachedThreadPool()

    /** Arranca la reproducción en el receptor deviceId: Cast si está en castDevices,
     *  si no DLNA. Cierra antes la sesión activa. */
    @JvmStatic
    fun startPlayback(deviceId: String, url: String, title: String,
                              poster: String, live: Boolean, tvToken: String,
                              startPosition: Double) {
        // castDevices is a plain LinkedHashMap, so every access locks on it.
        val castDev = synchronized(castDevices) { castDevices[deviceId] }
        if (castDev == null) {
            // An id found in neither map returns without touching the active session.
            val dlnaDev = DlnaSupport.dlnaDevices[deviceId] ?: return
            // The previous session is closed before the new one is published.
            activeSession?.close()
            val player = DlnaPlayer(dlnaDev)
            // For DLNA the start value goes to pendingSeek. For Cast it goes to resumePosition, and the
            // last task argument is 1 there and 0 here.
            player.pendingSeek = startPosition
            activeSession = player
            executor.execute(CastConnectTask(player, url, title, poster, live, 0))
            return
        }
        activeSession?.close()
        val session = CastSession(castDev)
        activeSession = session
        session.tvToken = tvToken
        session.resumePosition = startPosition
        executor.execute(CastConnectTask(session, url, title, poster, live, 1))
    }

    /** Lista JSON de receptores: primero los Cast y después los DLNA ordenados,
     *  omitiendo los DLNA con el mismo nombre que un Cast. */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildDeviceListJson(): String {
        val list = JSONArray()
        val castNames = HashSet<String>()
        synchronized(castDevices) {
            for (d in castDevices.values) {
                // Names are compared in lower case, so "Living Room" and "living room" count as
                // the same receiver.
                castNames.add(d.name.lowercase())
                list.put(JSONObject()
                    .put("id", d.id).put("name", d.name)
                    .put("model", "Google Cast ${d.model}".trim())
                    .put("proto", "cast"))
            }
        }
        // DLNA: se omiten los que ya aparecen como Cast (mismo nombre).
        for (d in DlnaSupport.dlnaDevices.values.sortedBy { it.name.lowercase(Locale.ROOT) }) {
            if (d.name.lowercase() in castNames) continue
            list.put(JSONObject()
                .put("id", d.id).put("name", d.name)
                .put("model", "DLNA ${d.manufacturer} ${d.modelName}".trim())
                .put("proto", "dlna"))
        }
        return list.toString()
    }

    /** Lee un entero varint (protobuf) de p a partir de at, avanzando la posición. */
    @JvmStatic
    fun readVarint(p: ByteArray, at: Ref.IntRef): Int {
        var r = 0; var s = 0
        // Each byte adds its low 7 bits at the next 7-bit shift, and a clear high bit ends the
        // value. For example, 0xAC 0x02 gives 44 + (2 << 7) = 300, and at is left just past 0x02.
        while (true) { val b = p[at.element++].toInt(); r = r or ((b and 0x7f) shl s); if (b and 0x80 == 0) break; s += 7 }
        return r
    }

    /** Escribe un campo protobuf de tipo cadena (wire type 2). */
    @JvmStatic
    @Throws(IOException::class)
    fun writeStringField(stream: ByteArrayOutputStream, field: Int, value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // The key is field << 3 | wire type 2, so field 1 gives 0x0A.
        writeVarint(stream, (field shl 3) or 2)
        // The length is the UTF-8 byte count, not the character count: "ñ" counts as 2.
        writeVarint(stream, bytes.size)
        stream.write(bytes)
    }

    /** Escribe un entero como varint (protobuf). */
    @JvmStatic
    fun writeVarint(stream: ByteArrayOutputStream, value: Int) {
        var v = value
        // For example, 300 is written as 0xAC then 0x02.
        while (v > 127) {
            stream.write((v and 0x7f) or 0x80)
            v = v ushr 7
        }
        stream.write(v)
    }

    /** Resuelve el siguiente servicio de la cola si no hay otro en curso. */
    @Synchronized fun resolveNext() {
        // The flag allows one resolve at a time. While it is true, queued services wait.
        if (resolving) return
        val info = pendingServices.poll() ?: return
        resolving = true
        try {
            nsdManager?.resolveService(info, NsdResolveListener())
        } catch (e: Exception) {
            // On a throw the flag is cleared so the next call can dequeue. The failed service is
            // not put back.
            resolving = false
        }
    }
}
