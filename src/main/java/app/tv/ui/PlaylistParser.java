/*
 * Turns M3U playlist text into JSON for the TV UI. getCatchupType and getEpgUrls both scan for the
 * first line whose trimmed text starts with "#EXTM3U" and read one attribute from it; with no such
 * line or attribute they return an empty string or an empty array. parseChannels walks the lines
 * in order, carrying the name, group and attributes from "#EXTINF" and "#EXTGRP" lines forward to
 * the next line not starting with "#", which becomes the stream URL of one channel object. Groups
 * taken from "#EXTGRP" are cleaned with the numbered-title, country-name and duration rules.
 */
package app.tv.ui;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;
import java.util.Iterator;

public abstract class PlaylistParser {

    /**
     * Matches key="value" pairs whose value holds no quote and may be empty; tvg-id="abc" gives
     * the groups "tvg-id" and "abc".
     */
    public static final Regex attributePattern = new Regex("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
    /**
     * Accepts either attribute spelling in any letter case, but only with a non-empty value.
     */
    public static final Regex tvgUrlPattern = new Regex("(?:x-tvg-url|url-tvg)=\"([^\"]+)\"", RegexOption.IGNORE_CASE);
    public static final Regex catchupTypePattern = new Regex("catchup-type=\"([^\"]*)\"", RegexOption.IGNORE_CASE);
    /**
     * Matches a trailing " +N" with one or two digits and an optional "ч" or "h" suffix; "Канал +3
     * ч" and "Канал + 4h" give "3" and "4", but "Канал+3" does not match, because whitespace must
     * come before the plus.
     */
    public static final Regex durationPattern = new Regex("\\s\\+\\s?(\\d{1,2})\\s*(?:ч|h)?\\s*$", RegexOption.IGNORE_CASE);
    /**
     * "3. News" gives the groups "3" and "News".
     */
    public static final Regex numberedTitlePattern = new Regex("^(\\d+)\\.\\s*(.*)$");

    /**
     * Only the first header line is searched, and a present but empty attribute also yields "".
     * The header test runs on the trimmed line, while the pattern runs on the untrimmed one.
     */
    public static String getCatchupType(String playlist) {
        String header = null;
        Iterator iterator = StringsKt.lineSequence(playlist).iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            // The prefix test is case-sensitive, so a lower-case "#extm3u" header is not
            // recognised.
            if (StringsKt.startsWith(StringsKt.trim((String) next).toString(), "#EXTM3U", false)) {
                header = (String) next;
                break;
            }
        }
        String line = header;
        if (line == null) {
            return "";
        }
        MatchResult match = catchupTypePattern.find(line, 0);
        if (match == null) {
            return "";
        }
        String value = match.getGroupValues().get(1);
        if (value == null) {
            return "";
        }
        return StringsKt.trim(value).toString();
    }

    /**
     * Returns only the "http"-prefixed entries from the header's EPG attribute, in their order of
     * appearance.
     */
    public static JSONArray getEpgUrls(String playlist) {
        JSONArray result = new JSONArray();
        String header = null;
        Iterator iterator = StringsKt.lineSequence(playlist).iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (StringsKt.startsWith(StringsKt.trim((String) next).toString(), "#EXTM3U", false)) {
                header = (String) next;
                break;
            }
        }
        String line = header;
        if (line == null) {
            return result;
        }
        MatchResult match = tvgUrlPattern.find(line, 0);
        if (match == null) {
            return result;
        }
        String value = match.getGroupValues().get(1);
        if (value == null) {
            return result;
        }
        // The header may list several comma-separated EPG addresses
        for (String str : StringsKt.split(value, new String[]{","}, false, 0)) {
            String trimmed = StringsKt.trim(str).toString();
            if (StringsKt.startsWith(trimmed, "http", false)) {
                result.put(trimmed);
            }
        }
        return result;
    }

    /**
     * Returns one JSON object per URL line, with the keys name, group, gord, logo, tvgId, url and
     * catchupDays.
     */
    public static JSONArray parseChannels(String playlist) throws JSONException {
        JSONArray channels = new JSONArray();
        String name = "";
        String group = "";
        Map attributes = MapsKt.emptyMap();
        Iterator iterator = StringsKt.lineSequence(playlist).iterator();
        while (iterator.hasNext()) {
            String trimmed = StringsKt.trim((String) iterator.next()).toString();
            // "#EXTINF" clears the group, so a "#EXTGRP" line only reaches a channel when it comes
            // after that channel's "#EXTINF" line.
            if (StringsKt.startsWith(trimmed, "#EXTGRP:", false)) {
                group = StringsKt.trim(StringsKt.removePrefix(trimmed, "#EXTGRP:")).toString();
            } else if (trimmed.startsWith("#EXTINF")) {
                // Collect the key="value" attributes of the entry, keys in lower case
                attributes = new LinkedHashMap<>();
                Iterator matches = attributePattern.findAll(trimmed, 0).iterator();
                while (matches.hasNext()) {
                    MatchResult attributeMatch = (MatchResult) matches.next();
                    // Keys are lower-cased, so TVG-ID and tvg-id collapse into one key, and a
                    // later duplicate overwrites the earlier value.
                    String key = attributeMatch.getGroupValues().get(1).toLowerCase(Locale.ROOT);
                    attributes.put(key, attributeMatch.getGroupValues().get(2));
                }
                // The name is the text after the last comma; with no comma it is "", and the
                // fallback further down applies.
                name = StringsKt.trim(StringsKt.substringAfterLast(trimmed, ',', "")).toString();
                group = "";
            } else if (trimmed.length() != 0 && !trimmed.startsWith("#")) {
                Object value = attributes.get("catchup-days");
                String catchupDays = (String) value;
                if (catchupDays == null) {
                    catchupDays = (String) attributes.get("tvg-rec");
                }
                Integer parsedDays;
                // catchup-days wins over tvg-rec; a missing or non-numeric value becomes 0.
                int catchupDaysInt = (catchupDays == null || (parsedDays = StringsKt.toIntOrNull(catchupDays)) == null) ? 0 : parsedDays;
                // An empty display name falls back to tvg-name and then to the URL itself.
                if (name.length() == 0) {
                    name = (String) attributes.get("tvg-name");
                    if (name == null) {
                        name = trimmed;
                    }
                }
                String groupTitle = (String) attributes.get("group-title");
                if (groupTitle == null) {
                    groupTitle = "";
                }
                int finalOrder = 0;
                // A group-title attribute takes precedence and is used as is with gord 0; the
                // cleanup and ordering below run only for groups from "#EXTGRP".
                if (groupTitle.length() == 0 && group.length() > 0) {
                    groupTitle = StringsKt.trim(group).toString();
                    int orderVal = 0;
                    // A leading "N." in the group name gives its sort order
                    MatchResult groupMatch = numberedTitlePattern.find(groupTitle, 0);
                    if (groupMatch != null) {
                        Integer groupNumber = StringsKt.toIntOrNull(groupMatch.getGroupValues().get(1));
                        int intValue = groupNumber != null ? groupNumber.intValue() : 0;
                        orderVal = intValue;
                        groupTitle = StringsKt.trim(groupMatch.getGroupValues().get(2)).toString();
                    }
                    String normalizedGroup = groupTitle;
                    // Only the text after the first '/' is kept, so "Europe/Deutschland" becomes
                    // "Deutschland" and then, through countryNames, "Германия".
                    if (StringsKt.indexOf(normalizedGroup, '/', 0, false) >= 0) {
                        normalizedGroup = StringsKt.trim(StringsKt.substringAfter(normalizedGroup, '/', normalizedGroup)).toString();
                    }
                    String localName = countryNames.get(normalizedGroup);
                    groupTitle = localName != null ? localName : normalizedGroup;
                    String finalGroup = groupTitle;
                    // Time-shifted channels and backup streams get their own groups
                    MatchResult durationMatch = durationPattern.find(name, 0);
                    if (durationMatch != null) {
                        finalGroup = "Сдвиг времени +" + durationMatch.getGroupValues().get(1) + " ч";
                        Integer shiftHours = StringsKt.toIntOrNull(durationMatch.getGroupValues().get(1));
                        finalOrder = 60 + (shiftHours != null ? shiftHours.intValue() : 0);
                    } else if (StringsKt.contains(name, "Double", true)) {
                        finalGroup = "Запасные потоки (Double)";
                        finalOrder = 90;
                    } else {
                        finalOrder = orderVal;
                    }
                    groupTitle = finalGroup;
                }
                JSONObject entry = new JSONObject().put("name", name).put("group", groupTitle).put("gord", finalOrder);
                String logo = (String) attributes.get("tvg-logo");
                if (logo == null) {
                    logo = "";
                }
                JSONObject entryWithLogo = entry.put("logo", logo);
                String tvgId = (String) attributes.get("tvg-id");
                if (tvgId == null) {
                    tvgId = "";
                }
                channels.put(entryWithLogo.put("tvgId", tvgId).put("url", trimmed).put("catchupDays", catchupDaysInt));
                // The name and attributes are reset so the next URL does not inherit them, while
                // the group stays until the next "#EXTINF" or "#EXTGRP" line.
                name = "";
                attributes = MapsKt.emptyMap();
            }
        }
        return channels;
    }

    /**
     * Maps group names to Russian display names, keyed by exact, case-sensitive text after the '/'
     * split; names not in the table pass through unchanged.
     */
    public static final LinkedHashMap<String, String> countryNames;

    static {
        // mapCapacity(24) sizes the map for the 24 pairs below, and LinkedHashMap keeps their
        // listed order.
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(24));
        for (Pair entry : new Pair[]{
                new Pair("Deutschland", "Германия"),
                new Pair("Poland", "Польша"),
                new Pair("Czech", "Чехия"),
                new Pair("Ukraine", "Украина"),
                new Pair("Belarus", "Беларусь"),
                new Pair("Spain", "Испания"),
                new Pair("Italy", "Италия"),
                new Pair("France", "Франция"),
                new Pair("Lietuva", "Литва"),
                new Pair("Latvija", "Латвия"),
                new Pair("Estonia", "Эстония"),
                new Pair("Romania", "Румыния"),
                new Pair("Moldova", "Молдова"),
                new Pair("United Kingdom", "Великобритания"),
                new Pair("United States", "США"),
                new Pair("Canada", "Канада"),
                new Pair("Israel", "Израиль"),
                new Pair("Armenia", "Армения"),
                new Pair("Georgia", "Грузия"),
                new Pair("Kazakhstan", "Казахстан"),
                new Pair("Uzbekistan", "Узбекистан"),
                new Pair("Kyrgyzstan", "Киргизия"),
                new Pair("Azerbaijan", "Азербайджан"),
                new Pair("Türkiye", "Турция")
        }) {
            map.put(entry.getFirst(), entry.getSecond());
        }
        countryNames = map;
    }
}
