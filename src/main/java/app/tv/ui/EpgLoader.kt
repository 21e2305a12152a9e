/*
 * Keeps XMLTV programme guides per provider id in memory, saves them as compact JSON in the app's
 * files directory, and merges in per-channel slices fetched from a guide server. refreshGuide
 * decides whether to reuse the memory or disk copy or to download again, using file age, a
 * signature of the channel selection and addresses, and the remote ETag or Last-Modified. It then
 * downloads up to ten addresses through downloadGuide and parseXmltv and writes the programs,
 * alias, signature and version files. fetchSlice posts channel ids and names and merges the answer
 * by start time. programCache, aliasCache and lastSliceTime are shared by pid; refreshGuide and
 * the merge step of fetchSlice hold loadLock, while loadCacheFromDisk and countPrograms do not.
 */
package app.tv.ui

import android.content.Context
import android.util.JsonReader
import android.util.JsonWriter
import android.util.Xml
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.TimeZone
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object EpgLoader {

    /**
     * Maps pid to channel id, then to that channel's entries ordered by start time. Updates store
     * a newly built inner map rather than editing the current one, so a reader holding an earlier
     * map keeps seeing it unchanged.
     */
    @JvmField
    val programCache = ConcurrentHashMap<String, HashMap<String, ArrayList<ProgramEntry>>>()
    /**
     * Held for all of refreshGuide and for the merge and save in fetchSlice, so a full download
     * and a slice merge cannot replace each other's map halfway.
     */
    val loadLock = Any()

    /**
     * Time of the last slice save attempt. fetchSlice writes to disk again only after 120000 ms
     * (two minutes) unless forced, and sets this before writing, so a failed write still starts a
     * new window.
     */
    @Volatile
    var lastSliceTime = 0L
    /**
     * Maps pid to a normalized display name, then to a channel id, as built by parseXmltv or sent
     * by the slice server.
     */
    @JvmField
    val aliasCache = ConcurrentHashMap<String, HashMap<String, String>>()

    /**
     * For example, pid "a/b" gives the file "epg3_a_b.json".
     */
    fun cacheFile(context: Context, pid: String): File {
        return File(context.filesDir, "epg3_" + toCacheFileName(pid))
    }

    /**
     * Same base name plus ".alias", e.g. "epg3_a_b.json.alias", holding the alias map as one JSON
     * object.
     */
    fun aliasFile(context: Context, pid: String): File {
        return File(context.filesDir, "epg3_" + toCacheFileName(pid) + ".alias")
    }

    /**
     * Every character outside letters, digits, underscore, dot and hyphen becomes an underscore,
     * so the pid can be used as a file name.
     */
    fun toCacheFileName(pid: String): String {
        val safe = pid.replace("[^A-Za-z0-9_.-]".toRegex(), "_")
        return "$safe.json"
    }

    /**
     * Total entries over all channels of the pid, or 0 when nothing is loaded for it; runs without
     * loadLock.
     */
    @JvmStatic
    fun countPrograms(pid: String): Int {
        val channels = programCache[pid] ?: return 0
        var count = 0
        for (programs in channels.values) {
            count += programs.size
        }
        return count
    }

    /**
     * Sends a HEAD request to each of the first ten addresses and builds "validator/length" for
     * each, joined by "|". For example, ETag "x" with 100 bytes and a second address with only
     * Last-Modified L and no length gives "x/100|L/-1", since contentLengthLong is -1 when
     * unknown. A single failing address, non-2xx reply or missing validator makes the whole result
     * null, so a partial version is never compared.
     */
    fun fetchRemoteVersion(userAgent: String, addresses: ArrayList<String>): String? {
        val parts = ArrayList<String>()
        for (address in addresses.take(10)) {
            try {
                val connection = URL(address).openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                connection.instanceFollowRedirects = true
                connection.setRequestProperty("User-Agent", userAgent.ifEmpty { "MediaBox/0.1" })
                val code = connection.responseCode
                if (code !in 200..299) return null
                val etag = connection.getHeaderField("ETag")
                // ETag is preferred; Last-Modified is used only when no ETag is sent.
                val lastModified = if (etag != null) {
                    etag
                } else {
                    connection.getHeaderField("Last-Modified") ?: return null
                }
                val length = connection.contentLengthLong
                parts += "$lastModified/$length"
                connection.disconnect()
            } catch (_: Exception) {
                return null
            }
        }
        return if (parts.isEmpty()) null else parts.joinToString("|")
    }

    /**
     * Returns the entry count for the pid after reusing or refreshing its guide, or throws the
     * last download error when no address works and no cache can be loaded.
     */
    @JvmStatic
    fun refreshGuide(
        context: Context,
        pid: String,
        addresses: ArrayList<String>,
        userAgent: String,
        epgIds: HashSet<String>,
        forceDownload: Boolean,
        showCache: EpgCacheListener,
    ): Int = synchronized(loadLock) {
        val now = System.currentTimeMillis()
        run {
            val file = cacheFile(context, pid)
            // Only this first disk load falls back to the "epg2_" file; the age check and all
            // writes below use the "epg3_" file.
            val cacheFile = if (file.exists()) file else File(context.filesDir, "epg2_" + toCacheFileName(pid))
            // Disk is read only while memory is empty. onCacheLoaded fires before any network
            // request and only when the programs file parsed; a missing or broken alias file is
            // ignored.
            if (!forceDownload && programCache[pid] == null && cacheFile.exists()) {
                try {
                    programCache[pid] = readProgramsFile(cacheFile)
                    try {
                        val aliasObj = JSONObject(aliasFile(context, pid).readText())
                        val aliasMap = LinkedHashMap<String, String>()
                        for (key in aliasObj.keys()) {
                            aliasMap[key] = aliasObj.getString(key)
                        }
                        aliasCache[pid] = aliasMap
                    } catch (_: Exception) {
                    }

                    showCache.onCacheLoaded()
                } catch (e: Throwable) {
                }
            }

            // Combines the hash of the sorted ids, the id count and the hash of the addresses in
            // their given order. For ids {"b","a"} the first part is the hash of "a,b" and the
            // count is 2, so any change to the selection or to the address list forces a download
            // even when the file is fresh.
            val sig = "${epgIds.sorted().joinToString(",").hashCode()}:${epgIds.size}:${addresses.joinToString("|").hashCode()}"
            val sigFile = File(context.filesDir, "epg3_" + toCacheFileName(pid) + ".sig")
            val sigMatch = try {
                sigFile.readText() == sig
            } catch (_: Exception) {
                false
            }
            // cached guide younger than six hours with the same channel selection
            if (!forceDownload && programCache[pid] != null && file.exists() && now - file.lastModified() < 21600000L && sigMatch) {
                return@run countPrograms(pid)
            }

            val metaFile = File(context.filesDir, "epg3_" + toCacheFileName(pid) + ".meta")
            // Fetched even when forcing, so the version of the new download can be stored in the
            // meta file.
            val remoteVersion = fetchRemoteVersion(userAgent, addresses)
            if (!forceDownload && remoteVersion != null && programCache[pid] != null && file.exists() && sigMatch) {
                val prevVersion = try {
                    metaFile.readText()
                } catch (_: Exception) {
                    null
                }
                // The remote validators match the saved ones: touching the file lets the six-hour
                // check above succeed next time without any HEAD request.
                if (prevVersion == remoteVersion) {
                    file.setLastModified(now)
                    return@run countPrograms(pid)
                }
            }

            // Both maps start empty and collect the results of all addresses; a later address adds
            // to the same channel lists, and entries parsed before an address fails stay in them.
            val programs = HashMap<String, ArrayList<ProgramEntry>>()
            val alias = HashMap<String, String>()
            var downloaded = false
            var lastError: Exception? = null
            // One successful address is enough; errors of the others are only kept as lastError.
            for (address in addresses.take(10)) {
                try {
                    downloadGuide(address, userAgent, epgIds, now, programs, alias)
                    downloaded = true
                } catch (e: Throwable) {
                    lastError = if (e is Exception) e else RuntimeException(e)
                }
            }

            // When every address failed, the disk copy is read only if memory is still empty;
            // otherwise the last error is thrown and the current cache stays as it was.
            if (!downloaded) {
                if (file.exists() && programCache[pid] == null) {
                    try {
                        programCache[pid] = readProgramsFile(file)
                        return@run countPrograms(pid)
                    } catch (_: Throwable) {
                    }
                }
                throw lastError ?: IllegalStateException("no guide address")
            }

            // Entries from several addresses can interleave, so each list is sorted by start time.
            for (list in programs.values) {
                if (list.size > 1) {
                    list.sortBy { it.startTime }
                }
            }

            // Channels absent from the new download are kept from the old cache while their last
            // entry still ends in the future; a channel whose last entry ended an hour ago is
            // dropped.
            run {
                val currentTime = System.currentTimeMillis()
                val cached = programCache[pid]
                if (cached != null) {
                    for ((channelKey, oldPrograms) in cached) {
                        if (!programs.containsKey(channelKey) && oldPrograms.isNotEmpty()) {
                            val lastProgram = oldPrograms.last()
                            if (lastProgram.endTime > currentTime) {
                                programs[channelKey] = oldPrograms
                            }
                        }
                    }
                }
            }

            programCache[pid] = programs
            aliasCache[pid] = alias

            // A failed alias write is ignored; the programs file is still written.
            try {
                aliasFile(context, pid).writeText(JSONObject(alias as Map<*, *>).toString())
            } catch (_: Exception) {
            }
            // The signature and version are written only after the programs file succeeds; without
            // a remote version the meta file is deleted so an old version cannot match later.
            try {
                writeProgramsFile(file, programs)
                sigFile.writeText(sig)
                if (remoteVersion != null) {
                    metaFile.writeText(remoteVersion)
                } else {
                    metaFile.delete()
                }
            } catch (_: Exception) {
            }
            countPrograms(pid)
        }
    }

    /**
     * Same disk load as in refreshGuide but without the "epg2_" fallback, callback or lock; any
     * read error leaves the cache empty.
     */
    @JvmStatic
    fun loadCacheFromDisk(context: Context, pid: String) {
        if (programCache[pid] == null) {
            val file = cacheFile(context, pid)
            if (file.exists()) {
                try {
                    programCache[pid] = readProgramsFile(file)
                    try {
                        val aliasObj = JSONObject(aliasFile(context, pid).readText())
                        val aliasMap = LinkedHashMap<String, String>()
                        for (key in aliasObj.keys()) {
                            aliasMap[key] = aliasObj.getString(key)
                        }
                        aliasCache[pid] = aliasMap
                    } catch (_: Exception) {
                    }
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Fetches one address and parses it into the shared maps. The two-minute read timeout allows
     * large guides; compression is detected from the content, not from headers.
     */
    fun downloadGuide(
        address: String,
        userAgent: String,
        epgIds: HashSet<String>,
        now: Long,
        programs: HashMap<String, ArrayList<ProgramEntry>>,
        alias: HashMap<String, String>,
    ) {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 120000
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("User-Agent", userAgent.ifEmpty { "MediaBox/0.1" })
        val bis = BufferedInputStream(connection.inputStream, 65536)
        // The two peeked bytes are rewound with reset, so the parser or GZIPInputStream still
        // starts at the first byte.
        bis.mark(2)
        val first = bis.read()
        val second = bis.read()
        bis.reset()
        var stream: FilterInputStream = bis
        // gzip magic bytes
        if (first == 0x1F && second == 0x8B) {
            stream = GZIPInputStream(bis, 65536)
        }
        stream.use {
            parseXmltv(it, epgIds, now, programs, alias)
        }
    }

    /**
     * Single pass over the document. Channels named only by "n:" entries in epgIds are added to
     * allowed while their channel element is read, so their programmes are kept only when they
     * come after that element.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXmltv(
        stream: FilterInputStream,
        epgIds: HashSet<String>,
        now: Long,
        programs: HashMap<String, ArrayList<ProgramEntry>>,
        alias: HashMap<String, String>,
    ) {
        val allowed = HashSet<String>()
        val parser = Xml.newPullParser()
        parser.setInput(stream, null)
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.name == "channel") {
                // Ids are lowercased here and for programmes, so entries in epgIds match only if
                // they are lowercase too.
                val channelId = (parser.getAttributeValue(null, "id") ?: "").lowercase()
                // Depth counts nested elements so the loop ends at the channel's own end tag.
                var depth = 1
                while (depth > 0) {
                    eventType = parser.next()
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break
                    }
                    if (eventType == XmlPullParser.START_TAG) {
                        // nextText() also consumes the closing tag, so only other tags change the depth
                        if (parser.name == "display-name") {
                            val displayName = parser.nextText()
                            val lowerName = displayName.lowercase()
                            // Splits on runs of characters that are not letters, digits or "+",
                            // drops quality tokens and joins the rest: "BBC One HD" becomes
                            // "bbcone" and "Canal+ 4K" becomes "canal+".
                            val tokens = lowerName.split("[^\\p{L}\\p{N}+]+".toRegex())
                                .mapNotNull { token ->
                                    if (token.isEmpty() || token in setOf("hd", "fhd", "uhd", "sd", "4k")) null else token
                                }
                                .joinToString("")
                            if (channelId.isNotEmpty() && tokens.isNotEmpty()) {
                                // When several channels share a normalized name, the first one
                                // read keeps it.
                                if (!alias.containsKey(tokens)) {
                                    alias[tokens] = channelId
                                }
                                // An epgIds entry "n:<normalized name>" selects a channel by its
                                // display name.
                                if (epgIds.contains("n:$tokens")) {
                                    allowed.add(channelId)
                                }
                            }
                        } else {
                            depth++
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        depth--
                    }
                }
            } else if (eventType == XmlPullParser.START_TAG && parser.name == "programme") {
                val channel = (parser.getAttributeValue(null, "channel") ?: "").lowercase()
                // Missing or unparsable times give 0, and such programmes fail the filter below.
                val startTime = parseXmltvTime(parser.getAttributeValue(null, "start"))
                val endTime = parseXmltvTime(parser.getAttributeValue(null, "stop"))
                var title = ""
                var description = ""
                var depth = 1
                while (depth > 0) {
                    eventType = parser.next()
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break
                    }
                    if (eventType == XmlPullParser.START_TAG) {
                        when {
                            // Only the first title and desc are read; any later one counts as a
                            // nested element, and its end tag lowers the depth again.
                            parser.name == "title" && title.isEmpty() -> title = parser.nextText()
                            parser.name == "desc" && description.isEmpty() -> description = parser.nextText()
                            else -> depth++
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        depth--
                    }
                }
                // keep programmes from eight days back to three days ahead
                if (channel.isNotEmpty() && (epgIds.isEmpty() || epgIds.contains(channel) || allowed.contains(channel)) &&
                    startTime > 0L && endTime > startTime &&
                    endTime > now - 691200000L && startTime < now + 259200000L
                ) {
                    // An empty epgIds accepts every channel; the time checks keep any programme
                    // that overlaps the window rather than only those inside it.
                    val list = programs.getOrPut(channel) { ArrayList() }
                    // Descriptions are kept, cut to 400 characters, only for programmes starting
                    // within twelve hours and ending later than one hour ago; others are stored
                    // empty. With now at noon, a programme starting at 01:00 the next day gets "".
                    list.add(
                        ProgramEntry(
                            startTime,
                            endTime,
                            title.trim(),
                            description.trim().take(
                                if (startTime < now + 43200000L &&
                                    endTime > now - 3600000L
                                ) {
                                    400
                                } else {
                                    0
                                },
                            ),
                        )
                    )
                }
            }
            eventType = parser.next()
        }
    }

    /**
     * Parses XMLTV times "YYYYMMDDhhmm[ss] [+hhmm]" into UTC milliseconds, or 0 when shorter than
     * 12 characters or not numeric. Seconds are read only when the 13th character is a digit.
     */
    fun parseXmltvTime(value: String?): Long {
        if (value == null || value.length < 12) {
            return 0L
        }
        return try {
            val cleanValue = value.trim()
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // clear() zeroes the milliseconds, which set() does not touch.
            calendar.clear()
            calendar.set(
                cleanValue.substring(0, 4).toInt(),
                cleanValue.substring(4, 6).toInt() - 1,
                cleanValue.substring(6, 8).toInt(),
                cleanValue.substring(8, 10).toInt(),
                cleanValue.substring(10, 12).toInt(),
                if (cleanValue.length >= 14 && cleanValue[12].isDigit()) {
                    cleanValue.substring(12, 14).toInt()
                } else {
                    0
                },
            )
            var millis = calendar.timeInMillis
            // The offset must end the string and may contain a colon. "…120000 +0100" first gives
            // 12:00 UTC, and subtracting the 60 minutes gives 11:00 UTC.
            val matcher = Pattern.compile("([+-])(\\d{2}):?(\\d{2})\\s*$").matcher(cleanValue)
            if (matcher.find()) {
                val offsetMinutes = matcher.group(2)!!.toInt() * 60 + matcher.group(3)!!.toInt()
                val offsetMillis = offsetMinutes.toLong() * 60 * 1000
                millis -= if (matcher.group(1) == "+") offsetMillis else -offsetMillis
            }
            millis
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Reads the layout written by writeProgramsFile: channel id mapped to arrays of [start, end,
     * title, description]. If reading fails midway, the channels already finished are returned,
     * and the error is thrown only when none were; the channel being read at that point is lost.
     */
    fun readProgramsFile(file: File): HashMap<String, ArrayList<ProgramEntry>> {
        val programs = HashMap<String, ArrayList<ProgramEntry>>()
        try {
            JsonReader(BufferedReader(FileReader(file), 65536)).use { reader ->
                reader.beginObject()
                while (reader.hasNext()) {
                    val channelKey = reader.nextName()
                    val list = ArrayList<ProgramEntry>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginArray()
                        val startTime = reader.nextLong()
                        val endTime = reader.nextLong()
                        val title = reader.nextString()
                        val description = reader.nextString()
                        list.add(ProgramEntry(startTime, endTime, title, description))
                        reader.endArray()
                    }
                    reader.endArray()
                    programs[channelKey] = list
                }
                reader.endObject()
            }
        } catch (e: Exception) {
            if (programs.isEmpty()) {
                throw e
            }
        }
        return programs
    }

    // Entries of the second list replace those of the first with the same start time.
    fun mergePrograms(existing: ArrayList<ProgramEntry>?, incoming: ArrayList<ProgramEntry>): ArrayList<ProgramEntry> {
        // When both lists have entries, the result is rebuilt through a TreeMap and comes out
        // sorted by start time. For existing starts 1, 2, 3 and incoming starts 2, 4, the result
        // is 1, 2 (incoming), 3, 4. Otherwise one of the inputs is returned as it is.
        if (existing != null && existing.isNotEmpty()) {
            if (incoming.isEmpty()) {
                return existing
            }
            val byStart = TreeMap<Long, ProgramEntry>()
            for (program in existing) {
                byStart[program.startTime] = program
            }
            for (program in incoming) {
                byStart[program.startTime] = program
            }
            return ArrayList(byStart.values)
        }
        return incoming
    }

    /**
     * Writes to a ".tmp" sibling and renames it over the target. If the first rename fails, the
     * target is deleted and the rename retried, and an IOException is thrown when that fails too.
     */
    fun writeProgramsFile(file: File, programs: HashMap<String, ArrayList<ProgramEntry>>) {
        val tmpFile = File(file.parentFile, file.name + ".tmp")
        JsonWriter(BufferedWriter(FileWriter(tmpFile), 65536)).use { writer ->
            writer.beginObject()
            for ((key, list) in programs) {
                writer.name(key).beginArray()
                for (program in list) {
                    writer.beginArray()
                        .value(program.startTime)
                        .value(program.endTime)
                        .value(program.title)
                        .value(program.description)
                        .endArray()
                }
                writer.endArray()
            }
            writer.endObject()
        }
        if (!tmpFile.renameTo(file)) {
            file.delete()
            if (!tmpFile.renameTo(file)) {
                throw IOException("rename")
            }
        }
    }

    /**
     * Posts the pid, channel ids and names as JSON and reads a reply with "ok", "alias" and "ch"
     * (channel to [start, end, title, description] arrays). Returns the number of returned
     * channels whose last entry ends after now, a channel count unlike refreshGuide's entry count.
     */
    @Throws(IOException::class, JSONException::class)
    @JvmStatic
    fun fetchSlice(
        context: Context,
        pid: String,
        deviceId: String,
        ids: ArrayList<String>,
        names: ArrayList<String>,
        forceSave: Boolean,
    ): Int {
        val target = URL("https://guide-api.example/api/epg/slice")
        val connection = target.openConnection() as HttpURLConnection

        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 10000
        connection.readTimeout = 40000
        connection.setRequestProperty("Content-Type", "application/json")

        AppUtils.applyHeaders(connection, deviceId)

        connection.outputStream.use { stream ->
            val json = JSONObject()
                .put("pid", pid)
                .put("ids", JSONArray(ids))
                .put("names", JSONArray(names))
                .toString()
            stream.write(json.toByteArray(Charsets.UTF_8))
        }
        if (connection.responseCode != 200) {
            throw IOException("HTTP ${connection.responseCode}")
        }

        val result = HashMap<String, ArrayList<ProgramEntry>>()
        val alias = HashMap<String, String>()
        var ok = false
        // Keys may come in any order, and unknown keys are skipped.
        JsonReader(BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"), 65536)).use { reader ->
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "ok" -> ok = reader.nextBoolean()
                    "alias" -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            alias[reader.nextName()] = reader.nextString()
                        }
                        reader.endObject()
                    }

                    "ch" -> {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val channelId = reader.nextName()
                            val list = ArrayList<ProgramEntry>()
                            reader.beginArray()
                            while (reader.hasNext()) {
                                reader.beginArray()
                                list.add(
                                    ProgramEntry(
                                        reader.nextLong(),
                                        reader.nextLong(),
                                        reader.nextString(),
                                        reader.nextString(),
                                    )
                                )
                                reader.endArray()
                            }
                            reader.endArray()
                            if (list.size > 1) {
                                list.sortBy { it.startTime }
                            }
                            result[channelId] = list
                        }
                        reader.endObject()
                    }

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        }
        connection.disconnect()
        // Checked after the whole body is read, so a refusal throws before anything is merged into
        // the cache.
        if (!ok) {
            throw IOException("server refused")
        }
        // Merges into a copy of the current map under the lock, then publishes the copy.
        synchronized(loadLock) {
            val existing = programCache[pid] ?: HashMap()
            // Eight days back. Channels with no entries or whose last entry ended before this are
            // removed, old cached channels included, e.g. one whose last entry ended nine days
            // ago.
            val cutoff = System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L
            val merged = HashMap(existing)
            for ((channelId, newList) in result) {
                merged[channelId] = mergePrograms(merged[channelId], newList)
            }
            merged.entries.removeAll { entry ->
                val list = entry.value
                list.isEmpty() || list.last().endTime < cutoff
            }
            programCache[pid] = merged
            // Alias names from the server replace cached ones with the same key.
            val mergedAlias = HashMap(aliasCache[pid] ?: emptyMap())
            mergedAlias.putAll(alias)
            aliasCache[pid] = mergedAlias

            val now = System.currentTimeMillis()
            // Saves only when forced or when two minutes have passed, and never an empty map.
            if ((forceSave || now - lastSliceTime > 120000L) && merged.isNotEmpty()) {
                try {
                    lastSliceTime = System.currentTimeMillis()
                    writeProgramsFile(cacheFile(context, pid), merged)
                    aliasFile(context, pid).writeText(JSONObject(aliasCache[pid] as Map<*, *>).toString())
                    // the save time is only recorded once the files were written
                    try {
                        context.getSharedPreferences("media_box_epg_slice", Context.MODE_PRIVATE).edit().putLong(pid, System.currentTimeMillis()).apply()
                    } catch (_: Exception) {
                    }
                } catch (_: Exception) {
                }
            }
        }
        // Counts only channels from this reply, not the merged cache.
        val now = System.currentTimeMillis()
        return result.values.count { list -> list.isNotEmpty() && list.last().endTime > now }
    }
}
