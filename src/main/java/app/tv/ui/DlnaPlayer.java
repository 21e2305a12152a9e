/*
 * Drives a UPnP/DLNA renderer by sending SOAP actions through DlnaSupport to the device's
 * AVTransport and RenderingControl control URLs. load builds DIDL-Lite metadata, sets the
 * transport URI, starts playback and launches a daemon thread handed this player. The other
 * controls each send one action and swallow any failure. Playback state lives in volatile fields
 * shared between callers and that thread, and position() extrapolates from the last seek time
 * while playing.
 */
package app.tv.ui;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DlnaPlayer implements Player {

    public final DlnaDevice device;

    /**
     * Volatile makes each write visible to reads on other threads without locking, but a group of
     * related fields is not updated as one unit.
     */
    public volatile String state;
    public volatile String title;
    public volatile double duration;
    public volatile double seekPosition;
    public volatile boolean playing;

    public volatile double volume;

    public volatile boolean started;
    public volatile long seekTimeMillis;
    public volatile long startTimeMillis;
    public volatile boolean finished;
    public volatile double reportedPosition;
    public volatile double pendingSeek;

    @Override
    public String getDeviceId() {
        return device.id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public String getState() {
        return state;
    }

    public DlnaPlayer(DlnaDevice device) {
        this.device = device;
        state = "connecting";
        title = "";
        // -1 means no volume has been sent yet, and getVolume passes it through
        // unchanged.
        volume = -1;
    }

    @Override
    public void load(String url, String title, String poster, boolean live) {
        // Title, state and progress are reset before any request, so a reader sees "connecting"
        // and zero progress for the whole load.
        this.title = title;
        this.state = "connecting";
        this.started = false;
        duration = 0;
        seekPosition = 0;
        playing = false;

        // The poster element is left out when the poster is blank, and the MIME type in
        // protocolInfo comes from mimeTypeFor on the URL.
        try {
            // Build DIDL-Lite metadata
            String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                    + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                    + "<item id=\"0\" parentID=\"0\" restricted=\"1\">"
                    + "<dc:title>" + DlnaSupport.escapeXml(title) + "</dc:title>"
                    + "<upnp:class>object.item.videoItem</upnp:class>"
                    + (StringsKt.isBlank(poster) ? "" : "<upnp:albumArtURI>" + DlnaSupport.escapeXml(poster) + "</upnp:albumArtURI>")
                    + "<res protocolInfo=\"http-get:*:" + DlnaSupport.mimeTypeFor(url) + ":*\">"
                    + DlnaSupport.escapeXml(url) + "</res>"
                    + "</item></DIDL-Lite>";

            // The finished metadata is escaped again so it travels as text inside
            // CurrentURIMetaData rather than as nested SOAP elements.
            DlnaSupport.soapRequest(device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "SetAVTransportURI",
                    "<InstanceID>0</InstanceID>"
                            + "<CurrentURI>" + DlnaSupport.escapeXml(url) + "</CurrentURI>"
                            + "<CurrentURIMetaData>" + DlnaSupport.escapeXml(metadata) + "</CurrentURIMetaData>");

            // Start playback
            DlnaSupport.soapRequest(device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Play",
                    "<InstanceID>0</InstanceID><Speed>1</Speed>");

            this.startTimeMillis = System.currentTimeMillis();

            // Polling thread
            Thread poll = new Thread(new androidx.media3.exoplayer.video.SingleDispatchTask(19, this));
            // As a daemon thread it does not keep the runtime from exiting.
            poll.setDaemon(true);
            poll.start();
        } catch (final Exception e) {
            // A failure in either request marks the player as error, unless close has already set
            // finished, in which case state keeps its value.
            if (!finished) state = "error";
        }
    }

    @Override
    public void setPaused(boolean paused) {
        try {
            // Pause sends only the instance ID, while Play also needs Speed 1.
            DlnaSupport.soapRequest(device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1",
                    paused ? "Pause" : "Play",
                    "<InstanceID>0</InstanceID>" + (paused ? "" : "<Speed>1</Speed>"));
        } catch (final Exception e) {
            // Best effort
        }
    }

    @Override
    public void seekTo(double seconds) {
        try {
            // For example, 3725.9 truncates to 3725 and is sent as "1:02:05"; negative targets are
            // clamped to 0:00:00.
            long s = (long) seconds;
            if (s < 0) s = 0;
            String time = String.format("%d:%02d:%02d",
                    s / 3600, (s / 60) % 60, s % 60);
            DlnaSupport.soapRequest(device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Seek",
                    "<InstanceID>0</InstanceID><Unit>REL_TIME</Unit>"
                            + "<Target>" + time + "</Target>");
            // The local position and seek time change only after the device accepts the Seek, and
            // seekPosition keeps the unclamped seconds value.
            seekPosition = seconds;
            seekTimeMillis = System.currentTimeMillis();
        } catch (final Exception e) {
            // Best effort
        }
    }

    @Override
    public double position() {
        // For example, a seekPosition of 30 with 2500 ms since seekTimeMillis gives 32.5.
        if (!playing) return seekPosition;
        long elapsed = System.currentTimeMillis() - seekTimeMillis;
        return seekPosition + elapsed / 1000.0;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public void setVolume(double volume) {
        // A device without a RenderingControl URL skips the request, and volume keeps its last
        // value.
        if (StringsKt.isBlank(device.renderingControlUrl)) return;
        try {
            // The value is run through RangesKt.coerceIn, scaled by 100 and truncated toward zero.
            // The unscaled value is stored only after the request succeeds.
            int vol = (int) (RangesKt.coerceIn(volume, 0.0, 1.0) * 100);
            // For example, 0.456 is sent as 45 and 1.3 as 100.
            DlnaSupport.soapRequest(device.renderingControlUrl, "urn:schemas-upnp-org:service:RenderingControl:1", "SetVolume",
                    "<InstanceID>0</InstanceID><Channel>Master</Channel>"
                            + "<DesiredVolume>" + vol + "</DesiredVolume>");
            this.volume = volume;
        } catch (final Exception e) {
            // Best effort
        }
    }

    @Override
    public void stop() {
        try {
            DlnaSupport.soapRequest(device.avTransportUrl, "urn:schemas-upnp-org:service:AVTransport:1", "Stop",
                    "<InstanceID>0</InstanceID>");
        } catch (final Exception e) {
            // Best effort
        }
        // close runs even if Stop fails.
        close();
    }

    @Override
    public String getDeviceName() {
        return device.name;
    }

    @Override
    public void close() {
        // Once finished is set, a later load failure no longer overwrites state with "error".
        finished = true;
        state = "idle";
    }
}
