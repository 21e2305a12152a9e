package app.tv.ui;

import com.milavan.tv.RemindService;

import java.net.InetAddress;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BackgroundTask implements Function0 {

    public final int $tokenAtSubmit;
    public final Object $model;

    public BackgroundTask(int i, Object obj) {
        this.$tokenAtSubmit = i;
        this.$model = obj;
    }

    @Override
    public final Object invoke() {
        try {
            // $tokenAtSubmit chooses the job. Only mode 2 returns a value: TRUE once the host name
            // resolves.
            switch (this.$tokenAtSubmit) {
                case 0: {
                    GuideRemindTask direct = (GuideRemindTask) this.$model;
                    direct.invoke();
                    return Unit.INSTANCE;
                }
                case 1: {
                    RemoteOpenTask direct = (RemoteOpenTask) this.$model;
                    direct.invoke();
                    return Unit.INSTANCE;
                }
                case 2:
                    // A failed lookup throws UnknownHostException, which reaches the caller
                    // unchecked.
                    InetAddress.getByName((String) this.$model);
                    return Boolean.TRUE;
                default: {
                    RemindService service = (RemindService) this.$model;
                    service.handler.post(new androidx.media3.exoplayer.video.SingleDispatchTask(21, service));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows everything unchanged, because invoke() cannot declare checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from the host lookup) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
