package app.tv.ui;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.a8;
import app.model.m9;

public abstract class PlaylistParser {

    /**
     * Only double-quoted values are captured, and a value cannot contain a double quote.
     */
    public static final m6.n_2 attributePattern = new m6.n_2("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
    public static final m6.n_2 tvgUrlPattern = new m6.n_2(0, "(?:x-tvg-url|url-tvg)=\"([^\"]+)\"");
    public static final m6.n_2 catchupTypePattern = new m6.n_2(0, "catchup-type=\"([^\"]*)\"");
    public static final m6.n_2 durationPattern = new m6.n_2(0, "\\s\\+\\s?(\\d{1,2})\\s*(?:ч|h)?\\s*$");
    public static final m6.n_2 numberedTitlePattern = new m6.n_2("^(\\d+)\\.\\s*(.*)$");

    /**
     * Only the first header line is examined; with no header or no catchup-type attribute the
     * result is "".
     */
    public static String getCatchupType(String playlist) {
        String header = null;
        s6.d iterator = new s6.d(playlist);
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (s6.r_2.g(s6.j_2.w((String) next).toString(), "#EXTM3U")) {
                header = (String) next;
                break;
            }
        }
        String line = header;
        if (line == null) {
            return "";
        }
        Matcher m = ((Pattern) catchupTypePattern.k).matcher(line);
        s6.f_2 match = a8.a(m, 0, line);
        if (match == null) {
            return "";
        }
        String value = (String) ((s6.e_2) match.a()).get(1);
        if (value == null) {
            return "";
        }
        return s6.j_2.w(value).toString();
    }

    /**
     * Returns an empty array when there is no header line or no x-tvg-url/url-tvg attribute.
     */
    public static JSONArray getEpgUrls(String playlist) {
        JSONArray result = new JSONArray();
        String header = null;
        s6.d iterator = new s6.d(playlist);
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (s6.r_2.g(s6.j_2.w((String) next).toString(), "#EXTM3U")) {
                header = (String) next;
                break;
            }
        }
        String line = header;
        if (line == null) {
            return result;
        }
        Matcher m = ((Pattern) tvgUrlPattern.k).matcher(line);
        s6.f_2 match = a8.a(m, 0, line);
        if (match == null) {
            return result;
        }
        String value = (String) ((s6.e_2) match.a()).get(1);
        if (value == null) {
            return result;
        }
        char[] separators = {','};
        // The header may list several comma-separated EPG addresses
        for (String str : (Iterable<String>) s6.j_2.p(value, String.valueOf(separators[0]))) {
            String trimmed = s6.j_2.w(str).toString();
            if (s6.r_2.g(trimmed, "http")) {
                result.put(trimmed);
            }
        }
        return result;
    }

    public static JSONArray parseChannels(String playlist) throws JSONException {
        JSONArray channels = new JSONArray();
        String pending = "";
        String group = "";
        Map attributes = z5.q_2.j;
        s6.d iterator = new s6.d(playlist);
        while (iterator.hasNext()) {
            String trimmed = s6.j_2.w((String) iterator.next()).toString();
            if (s6.r_2.g(trimmed, "#EXTGRP:")) {
                group = s6.j_2.w(s6.j_2.o(trimmed, "#EXTGRP:")).toString();
            } else if (trimmed.startsWith("#EXTINF")) {
                // Collect the key="value" attributes of the entry, keys in lower case
                attributes = new LinkedHashMap<>();
                r6.b_2 matches = new r6.b_2(new r6.c_2(new s6.g_2(0, attributePattern, trimmed)));
                while (matches.hasNext()) {
                    s6.f_2 attributeMatch = (s6.f_2) matches.next();
                    // Locale.ROOT keeps lower-casing independent of the device locale, so "TVG-ID"
                    // still matches "tvg-id"; a repeated key keeps its last value.
                    String key = ((String) ((s6.e_2) attributeMatch.a()).get(1)).toLowerCase(Locale.ROOT);
                    attributes.put(key, ((s6.e_2) attributeMatch.a()).get(2));
                }
                pending = s6.j_2.w(s6.j_2.s(trimmed, ',', "")).toString();
                // The group is reset on every #EXTINF, so an #EXTGRP line only applies when it
                // sits between the #EXTINF line and its URL; one placed before the #EXTINF is
                // discarded.
                group = "";
            } else if (trimmed.length() != 0 && !trimmed.startsWith("#")) {
                Object value = attributes.get("catchup-days");
                String catchupDays = (String) value;
                if (catchupDays == null) {
                    catchupDays = (String) attributes.get("tvg-rec");
                }
                Integer parsedDays;
                // catchup-days wins over tvg-rec; a missing value, or one the parse call returns
                // null for, gives 0.
                int catchupDaysInt = (catchupDays == null || (parsedDays = s6.q_2.b(catchupDays)) == null) ? 0 : parsedDays;
                // Name fallback order: the text after the #EXTINF comma, then tvg-name, then the
                // URL line itself.
                if (pending.length() == 0) {
                    pending = (String) attributes.get("tvg-name");
                    if (pending == null) {
                        pending = trimmed;
                    }
                }
                String groupTitle = (String) attributes.get("group-title");
                if (groupTitle == null) {
                    groupTitle = "";
                }
                int finalOrder = 0;
                // The #EXTGRP group is only used when the entry has no group-title, and only then
                // can gord become non-zero.
                if (groupTitle.length() == 0 && group.length() > 0) {
                    groupTitle = s6.j_2.w(group).toString();
                    int orderVal = 0;
                    // A leading "N." in the group name gives its sort order
                    Matcher m2 = ((Pattern) numberedTitlePattern.k).matcher(groupTitle);
                    s6.f_2 groupMatch = a8.a(m2, 0, groupTitle);
                    if (groupMatch != null) {
                        Integer parse = s6.q_2.b((String) ((s6.e_2) groupMatch.a()).get(1));
                        int intValue = parse != null ? parse.intValue() : 0;
                        orderVal = intValue;
                        groupTitle = s6.j_2.w((String) ((s6.e_2) groupMatch.a()).get(2)).toString();
                    }
                    String normalizedGroup = groupTitle;
                    if (s6.j_2.k(normalizedGroup, '/', 2) >= 0) {
                        normalizedGroup = s6.j_2.w(s6.j_2.q(normalizedGroup, '/')).toString();
                    }
                    // The lookup is an exact, case-sensitive match; names not in countryNames are
                    // kept unchanged.
                    String localName = countryNames.get(normalizedGroup);
                    groupTitle = localName != null ? localName : normalizedGroup;
                    String finalGroup = groupTitle;
                    // Time-shifted channels and backup streams get their own groups
                    Matcher m3 = ((Pattern) durationPattern.k).matcher(pending);
                    s6.f_2 durationMatch = a8.a(m3, 0, pending);
                    if (durationMatch != null) {
                        finalGroup = "Сдвиг времени +" + ((s6.e_2) durationMatch.a()).get(1) + " ч";
                        Integer parse2 = s6.q_2.b((String) ((s6.e_2) durationMatch.a()).get(1));
                        // A trailing " +N" with one or two digits, optionally followed by "ч" or
                        // "h", marks a time shift: "+3" gives the group "Сдвиг времени +3 ч" and
                        // order 63, so shift orders span 60 to 159.
                        finalOrder = 60 + (parse2 != null ? parse2.intValue() : 0);
                    } else if (s6.j_2.h(pending, "Double", true)) {
                        finalGroup = "Запасные потоки (Double)";
                        finalOrder = 90;
                    } else {
                        finalOrder = orderVal;
                    }
                    groupTitle = finalGroup;
                }
                JSONObject value2 = new JSONObject().put("name", pending).put("group", groupTitle).put("gord", finalOrder);
                String str = (String) attributes.get("tvg-logo");
                if (str == null) {
                    str = "";
                }
                JSONObject value3 = value2.put("logo", str);
                String str2 = (String) attributes.get("tvg-id");
                if (str2 == null) {
                    str2 = "";
                }
                channels.put(value3.put("tvgId", str2).put("url", trimmed).put("catchupDays", catchupDaysInt));
                pending = "";
                // Resetting here keeps one entry's attributes from leaking into the next URL; a
                // URL with no #EXTINF of its own gets this shared map instead.
                attributes = z5.q_2.j;
            }
        }
        return channels;
    }

    public static final LinkedHashMap<String, String> countryNames;

    static {
        LinkedHashMap map = new LinkedHashMap(m9.a(24));
        for (y5.b_2 entry : new y5.b_2[]{
                new y5.b_2("Deutschland", "Германия"),
                new y5.b_2("Poland", "Польша"),
                new y5.b_2("Czech", "Чехия"),
                new y5.b_2("Ukraine", "Украина"),
                new y5.b_2("Belarus", "Беларусь"),
                new y5.b_2("Spain", "Испания"),
                new y5.b_2("Italy", "Италия"),
                new y5.b_2("France", "Франция"),
                new y5.b_2("Lietuva", "Литва"),
                new y5.b_2("Latvija", "Латвия"),
                new y5.b_2("Estonia", "Эстония"),
                new y5.b_2("Romania", "Румыния"),
                new y5.b_2("Moldova", "Молдова"),
                new y5.b_2("United Kingdom", "Великобритания"),
                new y5.b_2("United States", "США"),
                new y5.b_2("Canada", "Канада"),
                new y5.b_2("Israel", "Израиль"),
                new y5.b_2("Armenia", "Армения"),
                new y5.b_2("Georgia", "Грузия"),
                new y5.b_2("Kazakhstan", "Казахстан"),
                new y5.b_2("Uzbekistan", "Узбекистан"),
                new y5.b_2("Kyrgyzstan", "Киргизия"),
                new y5.b_2("Azerbaijan", "Азербайджан"),
                new y5.b_2("Türkiye", "Турция")
        }) {
            map.put(entry.j, entry.k);
        }
        countryNames = map;
    }
}
