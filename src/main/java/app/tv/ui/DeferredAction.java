/*
 * Runs one of five follow-ups, chosen by action, after a dialog choice, and each path first
 * dismisses the dialog. Actions 0 and 1 post a PositionUpdater to the activity's web view 1.5
 * seconds later, action 2 opens a PIN entry dialog, action 3 stores a null PIN hash and reports it
 * to the page, and any other value turns off resumeReload.
 */
package app.tv.ui;

import android.view.View;

import com.milavan.tv.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeferredAction implements Function0 {

    public final EmojiDialog dialog;

    public final MainActivity activity;

    public final int action;

    public DeferredAction(EmojiDialog dialog, MainActivity activity, int action) {
        this.action = action;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (action) {

        case 0:
            dialog.dismissDialog();
            View web = activity.webView;
            // An unset web view raises Kotlin's UninitializedPropertyAccessException here rather
            // than a NullPointerException; the throw null is never reached.
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.postDelayed(new PositionUpdater(7, activity), 1500L);
            return unit;

        case 1:
            dialog.dismissDialog();
            web = activity.webView;
            if (web == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            web.postDelayed(new PositionUpdater(10, activity), 1500L);
            return unit;

        case 2:
            dialog.dismissDialog();
            activity.showPinDialog("Придумайте PIN", "4 цифры",
                new ProbeTask(0),
                new ActionDispatcher(1, activity));
            return unit;

        case 3:
            dialog.dismissDialog();
            // The null hash is stored before sendPinToWeb runs, so the page hears about it only
            // after the local value has changed.
            activity.storePinHash(null);
            activity.sendPinToWeb("set", true);
            return unit;

        default:
            dialog.dismissDialog();
            // Every action value other than 0 to 3 lands here.
            activity.resumeReload = false;
            return unit;
        }
    }
}
