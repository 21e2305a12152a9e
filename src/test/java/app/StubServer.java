package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the backend stand-in (stubs/server/BackendServer.java) once per test JVM, as a process of its own, and
 * stops it when the JVM ends. The test JVM already resolves the backend names to this machine and trusts the
 * stand-in's certificate (surefire's argLine).
 */
public final class StubServer {
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        process = new ProcessBuilder("java", "stubs/server/BackendServer.java", "--exit-on-eof")
                .redirectError(new File("target/stub-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("BackendServer ready")) {
                return;
            }
        }
        throw new IllegalStateException("the backend stand-in did not start: see target/stub-server.log");
    }
}
