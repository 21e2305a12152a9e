package app.tv.ui;

import android.webkit.ValueCallback;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ResultHandler implements ValueCallback {
    public final int mode;
    public final Object holder;

    public ResultHandler(int mode, Object holder) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
            case 0:
                Ref.BooleanRef flag = (Ref.BooleanRef) this.holder;
                // The flag is set for any result value, including null.
                flag.element = true;
                return;
            default:
                // Retries up to three times while the script reports "1".
                String result = (String) obj;
                MainActivity activity = (MainActivity) this.holder;
                // blockedRetries serves as the retry counter. Each "1" below 3 raises it and
                // reruns ActivityActionTask2 21 on a new thread. A "1" at 3 stops without resetting, and any
                // other value resets it to 0.
                if (Intrinsics.areEqual(result, "1") && activity.blockedRetries < 3) {
                    activity.blockedRetries++;
                    new Thread(new ActivityActionTask2(21, activity)).start();
                    return;
                } else if (!Intrinsics.areEqual(result, "1")) {
                    activity.blockedRetries = 0;
                    return;
                } else {
                    return;
                }
        }
    }
}
