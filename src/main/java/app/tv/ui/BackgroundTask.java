/*
 * Runs one of four jobs, chosen by kind, when invoked as a Kotlin Function0: invoke a
 * GuideRemindTask, invoke a RemoteOpenTask, resolve a host name, or post SingleDispatchTask(21,
 * service) to a RemindService's handler. arg must have the type that kind expects, or the cast
 * fails. Anything thrown, including the checked exception from the host lookup, reaches the caller
 * unchanged through sneakyThrow.
 */
package app.tv.ui;

import com.milavan.tv.RemindService;

import java.net.InetAddress;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BackgroundTask implements Function0 {

    public final int kind;
    public final Object arg;

    public BackgroundTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        try {
            // kind chooses the job. Only mode 2 returns a value: TRUE once the host name
            // resolves.
            switch (this.kind) {
                case 0: {
                    GuideRemindTask task = (GuideRemindTask) this.arg;
                    task.invoke();
                    return Unit.INSTANCE;
                }
                case 1: {
                    RemoteOpenTask task = (RemoteOpenTask) this.arg;
                    task.invoke();
                    return Unit.INSTANCE;
                }
                case 2:
                    // getByName throws UnknownHostException when the name can't be resolved. The
                    // address itself is discarded; only the fact that no exception occurred
                    // matters.
                    InetAddress.getByName((String) this.arg);
                    return Boolean.TRUE;
                default: {
                    RemindService service = (RemindService) this.arg;
                    // The task is posted, not run here, so invoke returns Unit as soon as it is
                    // queued.
                    service.handler.post(new androidx.media3.exoplayer.video.SingleDispatchTask(21, service));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally. The throw statement exists only so the compiler
            // accepts this path as ending.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from the host lookup) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at run time, so the original Throwable propagates with its
        // own class.
        throw (T) thrown;
    }
}
