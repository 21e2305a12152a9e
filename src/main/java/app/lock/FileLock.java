/*
 * Guards a named lock file in two layers. A ReentrantLock, shared by every FileLock with the same
 * absolute path, keeps threads of this process apart, and an OS lock on the file's channel keeps
 * other processes out. acquire always takes the thread lock and takes the file lock only when
 * asked. release must then follow on the same thread, because it closes the channel and unlocks.
 */
package app.lock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Intrinsics;

public final class FileLock {
    /**
     * Maps each absolute lock-file path to its ReentrantLock; entries are added and never removed.
     */
    public static final HashMap locks = new HashMap();
    public FileChannel channel;
    public final boolean exclusive;
    public final File lockFile;
    public final Lock threadLock;

    public FileLock(String name, File directory, boolean exclusive) {
        this.exclusive = exclusive;
        lockFile = new File(directory, name.concat(".lck"));
        String absolutePath = lockFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "lockFile.absolutePath");
        Lock lock;
        // Lookup and insert happen under one monitor, so two FileLocks for one path always end up
        // with the same lock object.
        synchronized (locks) {
            Object o = locks.get(absolutePath);
            if (o == null) {
                o = new ReentrantLock();
                locks.put(absolutePath, o);
            }
            lock = (Lock) o;
        }
        threadLock = lock;
    }

    public final void acquire(boolean shouldLock) {
        File lockFile = this.lockFile;
        threadLock.lock();
        if (shouldLock) {
            FileChannel channel = null;
            try {
                File parentFile = lockFile.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                channel = new FileOutputStream(lockFile).getChannel();
                // Blocks until the OS grants the file lock.
                channel.lock();
                this.channel = channel;
                return;
            } catch (IOException e) {
                try {
                    if (channel != null) channel.close();
                } catch (IOException ignored) {
                }
                this.channel = null;
                return;
            }
        }
    }

    public final void release() {
        try {
            FileChannel channel = this.channel;
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
        }
        threadLock.unlock();
    }
}
