/*
 * Checks PlaylistParser on M3U text: channel fields from EXTINF attributes and EXTGRP lines, guide
 * URLs and the catch-up type from the header, and empty results when the header is missing.
 * Results come back as org.json arrays, so tests read fields by key.
 */
package app.tv.ui;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    /**
     * One playlist covers attribute keys in capitals (TVG-LOGO), a comma-separated guide list, a
     * time-shift suffix in a name, a numbered group line, and a channel whose title after the
     * comma is empty.
     */
    static final String PLAYLIST = "#EXTM3U x-tvg-url=\"https://guide.example/a.xml, https://guide.example/b.xml\""
            + " catchup-type=\"shift\"\n"
            + "#EXTINF:-1 tvg-id=\"one\" TVG-LOGO=\"https://logo.example/1.png\" catchup-days=\"3\","
            + "Первый +2\n"
            + "#EXTGRP:5. Deutschland\n"
            + "https://stream.example/1.m3u8\n"
            + "#EXTINF:-1 tvg-name=\"Two\" group-title=\"News\" tvg-rec=\"x\",\n"
            + "https://stream.example/2.m3u8\n";

    @Test
    public void playlistGivesChannelsGuidesAndCatchupType() throws Exception {
        JSONArray channels = PlaylistParser.parseChannels(PLAYLIST);
        assertEquals(2, channels.length());
        JSONObject first = channels.getJSONObject(0);
        assertEquals("Первый +2", first.getString("name"));
        // The +2 in the name decides the group over the EXTGRP line, and its order value is 62.
        assertEquals("Сдвиг времени +2 ч", first.getString("group"));
        assertEquals(62, first.getInt("gord"));
        assertEquals("one", first.getString("tvgId"));
        assertEquals("https://logo.example/1.png", first.getString("logo"));
        assertEquals(3, first.getInt("catchupDays"));
        JSONObject second = channels.getJSONObject(1);
        // The empty title after the comma falls back to tvg-name.
        assertEquals("Two", second.getString("name"));
        assertEquals("News", second.getString("group"));
        // With no EXTGRP line the order is 0 and group-title is used unchanged.
        assertEquals(0, second.getInt("gord"));
        assertEquals(0, second.getInt("catchupDays"));
        assertEquals("https://stream.example/2.m3u8", second.getString("url"));

        JSONArray guides = PlaylistParser.getEpgUrls(PLAYLIST);
        assertEquals(2, guides.length());
        // The two guide URLs are split at the comma and the space after it is trimmed.
        assertEquals("https://guide.example/b.xml", guides.getString(1));
        assertEquals("shift", PlaylistParser.getCatchupType(PLAYLIST));
    }

    @Test
    public void groupLineNamesTheCountryAndItsOrder() throws Exception {
        JSONObject channel = PlaylistParser.parseChannels(
                "#EXTM3U\n#EXTINF:-1,Sport\n#EXTGRP:7. Europe/Poland\nhttp://s.example/3\n").getJSONObject(0);
        // The part after the slash names the country, and the number before the dot gives the
        // order.
        assertEquals("Польша", channel.getString("group"));
        assertEquals(7, channel.getInt("gord"));
    }

    @Test
    public void textWithoutHeaderGivesEmptyResults() throws Exception {
        String text = "#EXTINF:-1 tvg-id=\"x\",Name\nhttp://s.example/x\n";
        // Without an EXTM3U header there are no guides and the catch-up type is the empty string.
        assertEquals(0, PlaylistParser.getEpgUrls(text).length());
        assertEquals("", PlaylistParser.getCatchupType(text));
    }
}
