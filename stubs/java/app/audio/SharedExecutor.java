// Stand-in for media3-exoplayer's DefaultAudioSink's private release-executor statics, as QuadDispatchTask.kt (kind 1) uses them.
package app.audio;

import java.util.concurrent.ExecutorService;

public class SharedExecutor {
    public static Object lock;
    public static int count;
    public static ExecutorService executor;
}
