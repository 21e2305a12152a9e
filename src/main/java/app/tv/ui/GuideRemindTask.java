package app.tv.ui;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GuideRemindTask implements Function0 {

    public final MainActivity this$0;
    public final long $startMs;
    public final int $offset;

    public GuideRemindTask(MainActivity mainActivity, long startMs, int i) {
        this.this$0 = mainActivity;
        this.$startMs = startMs;
        this.$offset = i;
    }

    @Override
    public final Object invoke() {
        // Sends 'guideRemind:<startMs>:<offset>'. For example, startMs 120000 and offset 5 give
        // 'guideRemind:120000:5'.
        this.this$0.runWebScript("window.onNativePlayer&&onNativePlayer('guideRemind:" + this.$startMs + ':' + this.$offset + "')");
        return Unit.INSTANCE;
    }
}
