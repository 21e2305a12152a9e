// Stand-in for a DLNA/UPnP MediaRenderer on the LAN (a TV or speaker that plays a URL it is given), as far as
// the app speaks to one: SSDP answers to M-SEARCH on UDP 1900 (the group 239.255.255.250 joined on the loopback,
// and plain datagrams to 127.0.0.1:1900), only to senders on this machine; the device description
// (http://127.0.0.1:49152/desc.xml); and the SOAP actions of AVTransport:1 (SetAVTransportURI, Play, Pause,
// Stop, Seek, GetTransportInfo, GetPositionInfo) and RenderingControl:1 (SetVolume, GetVolume). It keeps one
// renderer's state (URI, title, transport state, position, volume) and reports it back.
// From the project root: java stubs/devices/DlnaRenderer.java [--exit-on-eof]
// Settings: -Ddlna.port (49152), -Ddlna.name. It prints "DlnaRenderer ready ...", then one line per action
// it gets (the polls GetTransportInfo and GetPositionInfo left out).

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * Plays nothing, unlike a real renderer: while the state is PLAYING, the position only counts
 * wall-clock seconds since the last action, capped at a fixed 600-second duration whatever URI was
 * set.
 */
public class DlnaRenderer {
    static final int PORT = Integer.getInteger("dlna.port", 49152);
    static final String NAME = System.getProperty("dlna.name", "Stand-in Renderer"), UDN = "uuid:5a1d0000-57a4-d1e5-0000-" + String.format("%012d", PORT),
        LOCATION = "http://127.0.0.1:" + PORT + "/desc.xml", AVT = "urn:schemas-upnp-org:service:AVTransport:1",
        RC = "urn:schemas-upnp-org:service:RenderingControl:1", RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final double DURATION = 600;
    // The renderer's state.
    static String uri = "", title = "", state = "NO_MEDIA_PRESENT";
    static double position;
    static int volume = 50;
    static long since = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 20);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", DlnaRenderer::handle);
        http.start();
        MulticastSocket ssdp = new MulticastSocket(1900);
        String joined = "not joined: ";
        try {
            ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            joined = "joined on lo";
        } catch (IOException e) {
            joined += e.getMessage();
        }
        // It never multicasts NOTIFY alive or byebye announcements as a UPnP device does, so a
        // control point finds it only by sending an M-SEARCH.
        Thread t = new Thread(() -> { while (true) answer(ssdp); });
        t.setDaemon(true);
        t.start();
        System.out.println("DlnaRenderer ready: " + LOCATION + ", SSDP on UDP 1900 (239.255.255.250 " + joined + "), " + UDN);
        if (List.of(args).contains("--exit-on-eof")) {
            while (System.in.read() >= 0) { }
            System.exit(0);
        }
    }

    // --- SSDP ---
    static void answer(MulticastSocket sock) {
        try {
            byte[] b = new byte[2048];
            DatagramPacket p = new DatagramPacket(b, b.length);
            sock.receive(p);
            String m = new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
            InetAddress from = p.getAddress();
            Matcher st = Pattern.compile("(?im)^st:\\s*(\\S+)").matcher(m);
            if (!m.startsWith("M-SEARCH") || !(from.isLoopbackAddress() || from.isAnyLocalAddress()) || !st.find()) return;
            String target = st.group(1);
            if (!List.of("ssdp:all", "upnp:rootdevice", RENDERER, UDN).contains(target)) return;
            // It sends one reply per search at once, with no wait of up to the MX seconds. A UPnP
            // device answers ssdp:all with one reply per device and service type. It also sets USN
            // to the UDN alone for a UDN search and to UDN::upnp:rootdevice for a root-device
            // search, where this stub always uses the UDN joined to the MediaRenderer type.
            String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + LOCATION + "\r\nSERVER: StandIn/1.0 UPnP/1.0\r\nST: "
                + target + "\r\nUSN: " + UDN + "::" + RENDERER + "\r\n\r\n";
            byte[] r = reply.getBytes(StandardCharsets.UTF_8);
            InetAddress to = from.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : from;
            sock.send(new DatagramPacket(r, r.length, to, p.getPort()));
            System.out.println("dlna: answered M-SEARCH from " + from.getHostAddress() + ":" + p.getPort());
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    // --- HTTP: the description and the SOAP control ---
    static void handle(HttpExchange x) {
        try (x) {
            String path = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (x.getRequestMethod().equals("GET") && path.equals("/desc.xml")) {
                reply(x, 200, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + esc(NAME) + "</friendlyName><manufacturer>Stand-in</manufacturer>"
                    + "<modelName>Renderer 1</modelName><UDN>" + UDN + "</UDN><serviceList>"
                    + "<service><serviceType>" + AVT + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                    + "<controlURL>/upnp/control/AVTransport</controlURL></service>"
                    + "<service><serviceType>" + RC + "</serviceType><serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>"
                    + "<controlURL>/upnp/control/RenderingControl</controlURL></service>"
                    + "</serviceList></device></root>\n");
                return;
            }
            String action = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("SOAPACTION"), "").replace("\"", "");
            String service = action.contains("#") ? action.substring(0, action.indexOf('#')) : "";
            action = action.substring(action.indexOf('#') + 1);
            boolean avt = path.equals("/upnp/control/AVTransport") && service.equals(AVT), rc = path.equals("/upnp/control/RenderingControl") && service.equals(RC);
            if (!x.getRequestMethod().equals("POST") || !(avt || rc)) {
                reply(x, 404, "");
                return;
            }
            String out;
            int code;
            synchronized (DlnaRenderer.class) {
                out = control(avt, action, body);
                code = error;
            }
            if (out == null) reply(x, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode></UPnPError></detail></s:Fault>"));
            else reply(x, 200, envelope("<u:" + action + "Response xmlns:u=\"" + service + "\">" + out + "</u:" + action + "Response>"));
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    static int error;

    /** Runs one action on the state; returns the response arguments, or null with error set (UPnP error code). */
    static String control(boolean avt, String action, String body) {
        long now = System.currentTimeMillis();
        if (state.equals("PLAYING")) position = Math.min(DURATION, position + (now - since) / 1000.0);
        since = now;
        if (!action.startsWith("Get")) System.out.println("dlna: " + action + " " + args(body));
        boolean media = !uri.isEmpty();
        // The InstanceID and Channel arguments are never read, so any instance or channel is
        // accepted, where a UPnP renderer rejects an InstanceID it does not have.
        switch (avt ? action : "rc:" + action) {
            case "SetAVTransportURI" -> {
                uri = unesc(arg(body, "CurrentURI"));
                title = title(body);
                state = "STOPPED";
                position = 0;
                return "";
            }
            case "Play", "Pause", "Stop", "Seek" -> {
                if (!media) return fail(701);
                if (action.equals("Seek")) {
                    String[] hms = arg(body, "Target").split(":");
                    if (!arg(body, "Unit").equals("REL_TIME") || hms.length != 3) return fail(710);
                    position = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
                } else if (action.equals("Pause") && !state.equals("PLAYING")) {
                    return fail(701);
                } else {
                    state = action.equals("Play") ? "PLAYING" : action.equals("Pause") ? "PAUSED_PLAYBACK" : "STOPPED";
                    if (action.equals("Stop")) position = 0;
                }
                return "";
            }
            case "GetTransportInfo" -> {
                return "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            }
            case "GetPositionInfo" -> {
                String d = media ? time(DURATION) : "0:00:00";
                return "<Track>" + (media ? 1 : 0) + "</Track><TrackDuration>" + d + "</TrackDuration><TrackMetaData></TrackMetaData><TrackURI>" + esc(uri)
                    + "</TrackURI><RelTime>" + time(position) + "</RelTime><AbsTime>" + time(position) + "</AbsTime><RelCount>0</RelCount><AbsCount>0</AbsCount>";
            }
            case "rc:SetVolume" -> {
                volume = Math.max(0, Math.min(100, Integer.parseInt(arg(body, "DesiredVolume"))));
                return "";
            }
            case "rc:GetVolume" -> {
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            }
            default -> {
                return fail(401);
            }
        }
    }

    static String fail(int code) {
        error = code;
        return null;
    }

    static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    /** The action's arguments, for the log (the DIDL metadata shortened to its title). */
    static String args(String body) {
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            if (m.group(1).equals("InstanceID")) continue;
            b.append(m.group(1).equals("CurrentURIMetaData") ? "title=" + title(body) : m.group(1) + "=" + unesc(m.group(2))).append(' ');
        }
        return b.toString().trim();
    }

    /** dc:title of the DIDL-Lite metadata that SetAVTransportURI carries (escaped as text). */
    static String title(String body) {
        Matcher t = Pattern.compile("<dc:title>(.*?)</dc:title>").matcher(unesc(arg(body, "CurrentURIMetaData")));
        return t.find() ? unesc(t.group(1)) : "";
    }

    static String time(double s) {
        long t = (long) s;
        return String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String unesc(String s) { return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"); }

    static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }
}
