package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the device stand-ins (stubs/devices: the Cast receiver and the DLNA renderer) once per test JVM, each as a
 * process of its own, and keeps every line they print (one per command they get) for the tests to wait on; the
 * lines are also written to target/<name>.out, what they print on standard error to target/<name>.log.
 */
public final class StubDevices {
    private static final List<String> lines = new ArrayList<>();
    private static boolean started;

    private StubDevices() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        for (String name : new String[] {"CastReceiver", "DlnaRenderer"}) {
            Process process = new ProcessBuilder("java", "stubs/devices/" + name + ".java", "--exit-on-eof")
                    .redirectError(new File("target/" + name + ".log"))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line = out.readLine();
            if (line == null || !line.startsWith(name + " ready")) {
                throw new IllegalStateException(name + " did not start: see target/" + name + ".log");
            }
            PrintWriter copy = new PrintWriter(new FileWriter("target/" + name + ".out"), true);
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) {
                        copy.println(l);
                        synchronized (lines) {
                            lines.add(l);
                            lines.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    // The stand-in ended.
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
        started = true;
    }

    /** Forgets the lines printed so far. */
    public static void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }

    /** Waits up to ms for a printed line that contains every part, and takes it; returns it, or null. */
    public static String await(long ms, String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (lines) {
            while (true) {
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    boolean all = true;
                    for (String part : parts) {
                        all &= line.contains(part);
                    }
                    if (all) {
                        lines.remove(i);
                        return line;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                lines.wait(left);
            }
        }
    }
}
