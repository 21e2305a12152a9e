/*
 * Answers NsdManager discovery and resolution inside Robolectric by sending one DNS query over UDP
 * to the loopback mDNS port and parsing the single reply. discoverServices runs query on a new
 * thread and reports each parsed instance to the listener. query also stores every instance in the
 * shared found map, which resolveService reads, so a name resolves only after a search has
 * returned it. Each successful resolve releases a permit on resolved, which tests drain and then
 * wait on.
 */
package app;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Stands in for Android's service discovery (the system's mDNS service behind NsdManager), which Robolectric's
 * NsdManager lacks. A search sends one DNS-SD query to 127.0.0.1:5353 (an mDNS direct unicast query, answered by
 * stubs/devices/CastReceiver.java) and reports each instance found; resolveService gives its host, port and TXT.
 */
@Implements(NsdManager.class)
public class LoopbackNsd extends ShadowNsdManager {
    /** Resolved instances by service name, from the last answers. */
    static final Map<String, NsdServiceInfo> found = new ConcurrentHashMap<>();
    /** A permit for each onServiceResolved that has returned. */
    public static final Semaphore resolved = new Semaphore(0);

    @Implementation
    @Override
    protected void discoverServices(String type, int protocol, NsdManager.DiscoveryListener listener) {
        // The superclass keeps the listener, so getDiscoveryListeners can hand it to tests that
        // report a lost service.
        super.discoverServices(type, protocol, listener);
        // The receive below blocks for up to 1.5 s, so the query runs on its own thread and
        // discoverServices returns at once; onServiceFound is called from that thread.
        new Thread(() -> {
            for (NsdServiceInfo info : query(type)) {
                listener.onServiceFound(info);
            }
        }).start();
    }

    @Implementation
    @Override
    protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
        // The lookup happens at call time, so a name that no query has returned yet fails with
        // FAILURE_INTERNAL_ERROR.
        NsdServiceInfo info = found.get(service.getServiceName());
        new Thread(() -> {
            if (info == null) {
                listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
            } else {
                listener.onServiceResolved(info);
                // Released only after the callback returns, so a waiter knows the app has finished
                // handling it.
                resolved.release();
            }
        }).start();
    }

    /** Asks for the PTR records of the type and reads the SRV, TXT and A records that come with them. */
    static Iterable<NsdServiceInfo> query(String type) {
        Map<String, NsdServiceInfo> byName = new HashMap<>();
        // A receive timeout throws, and the catch keeps whatever had been parsed by then.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1500);
            ByteArrayOutputStream q = new ByteArrayOutputStream();
            q.write(new byte[] {0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            // A trailing dot is dropped before the domain is added: "_x._tcp." becomes
            // "_x._tcp.local".
            String service = type.replaceAll("\\.$", "") + ".local";
            writeName(q, service);
            q.write(new byte[] {0, 12, (byte) 0x80, 1});
            socket.send(new DatagramPacket(q.toByteArray(), q.size(), InetAddress.getLoopbackAddress(), 5353));
            byte[] b = new byte[9000];
            DatagramPacket p = new DatagramPacket(b, b.length);
            // Only the first reply datagram is read.
            socket.receive(p);
            int[] at = {12};
            // Skips the question section, whose count is at bytes 4-5; each question is a name
            // followed by 4 bytes of type and class.
            for (int i = u16(b, 4); i > 0; i--) {
                readName(b, at);
                at[0] += 4;
            }
            Map<String, InetAddress> hosts = new HashMap<>();
            Map<String, String> targets = new HashMap<>();
            // Answer, authority and additional records are handled alike, in the order they
            // arrive.
            for (int i = u16(b, 6) + u16(b, 8) + u16(b, 10); i > 0; i--) {
                String name = readName(b, at);
                // A record's name is followed by type (2 bytes), class (2), TTL (4) and data
                // length (2), so the length sits 8 bytes after the type and the data starts at 10.
                int rtype = u16(b, at[0]), len = u16(b, at[0] + 8), data = at[0] + 10;
                // The cursor passes the record before its data is read, so each continue below
                // leaves it in the right place.
                at[0] = data + len;
                if (rtype == 1) {
                    // IPv4 addresses are kept by host name and joined to the SRV targets after the
                    // loop, since the A records may come later.
                    hosts.put(name, InetAddress.getByAddress(new byte[] {b[data], b[data + 1], b[data + 2], b[data + 3]}));
                    continue;
                }
                // For PTR the instance is the record's data; for SRV and TXT it is the record's
                // own name. Fresh cursors leave the main cursor where it is.
                String instance = rtype == 12 ? readName(b, new int[] {data}) : name;
                if (!instance.endsWith("." + service)) continue;
                NsdServiceInfo info = byName.computeIfAbsent(instance, k -> new NsdServiceInfo());
                // For example, instance "A._x._tcp.local" (15 chars) with service "_x._tcp.local"
                // (13) keeps 15 - 13 - 1 = 1 char, "A".
                info.setServiceName(instance.substring(0, instance.length() - service.length() - 1));
                info.setServiceType(type);
                if (rtype == 33) {
                    // SRV data holds priority and weight before the port, and then the target host
                    // name at offset 6.
                    info.setPort(u16(b, data + 4));
                    targets.put(instance, readName(b, new int[] {data + 6}));
                }
                // TXT data is a run of length-prefixed strings; only key=value entries with a
                // non-empty key become attributes.
                for (int t = data; rtype == 16 && t < data + len; t += b[t] + 1) {
                    String kv = new String(b, t + 1, b[t], StandardCharsets.UTF_8);
                    int eq = kv.indexOf('=');
                    if (eq > 0) info.setAttribute(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            // Each target belongs to an instance created above; a target with no A record gets a
            // null host.
            targets.forEach((instance, host) -> byName.get(instance).setHost(hosts.get(host)));
        } catch (Exception e) {
            // No answer: nothing found.
        }
        // Runs after a failure too, and a later instance with the same service name replaces the
        // earlier one.
        byName.values().forEach(info -> found.put(info.getServiceName(), info));
        return byName.values();
    }

    static int u16(byte[] b, int at) {
        // Reads big-endian and unsigned: masking stops sign extension, so the bytes 0x01, 0xBB
        // give 443.
        return (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
    }

    static void writeName(ByteArrayOutputStream out, String name) {
        // Each label goes out as a length byte followed by its bytes, and a zero byte ends the
        // name.
        for (String label : name.split("\\.")) {
            byte[] l = label.getBytes(StandardCharsets.UTF_8);
            out.write(l.length);
            out.write(l, 0, l.length);
        }
        out.write(0);
    }

    /** Reads the DNS name at at[0] (the stand-in writes no compression pointers) and moves at[0] past it. */
    static String readName(byte[] b, int[] at) {
        StringBuilder name = new StringBuilder();
        // Follows length bytes until the zero byte; at is an array so the caller's cursor moves
        // with it.
        for (; b[at[0]] != 0; at[0] += b[at[0]] + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(b, at[0] + 1, b[at[0]], StandardCharsets.UTF_8));
        }
        // Steps over the terminating zero.
        at[0]++;
        return name.toString();
    }
}
