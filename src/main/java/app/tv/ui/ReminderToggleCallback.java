package app.tv.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Called with the new auto-reminder state. It stores the state, then refreshes the notice and the
 * close button text.
 */
public final class ReminderToggleCallback implements Function1 {
    public final android.content.SharedPreferences $prefs;
    public final Ref.ObjectRef $showDate;
    public final com.milavan.tv.MainActivity $after15Min;
    public final boolean $appContext;
    public final long $intervalMs;
    public final android.widget.TextView $view;
    public final String $lineHeight;
    public final String $newText;
    public final EmojiDialog $taskExists;
    public final Function0 $toast;

    public ReminderToggleCallback(android.content.SharedPreferences $receiver, Ref.ObjectRef $showDate, com.milavan.tv.MainActivity $after15Min, boolean appContext, long $intervalMs, android.widget.TextView view, String $lineHeight, String $newText, EmojiDialog taskExists, Function0 toast) {
        this.$prefs = $receiver;
        this.$showDate = $showDate;
        this.$after15Min = $after15Min;
        this.$appContext = appContext;
        this.$intervalMs = $intervalMs;
        this.$view = view;
        this.$lineHeight = $lineHeight;
        this.$newText = $newText;
        this.$taskExists = taskExists;
        this.$toast = toast;
    }

    @Override
    public final Object invoke(Object auto) {
        boolean enabled = (Boolean) auto;
        // apply() writes in the background, so the UI updates below do not wait on disk.
        this.$prefs.edit().putBoolean("remind_auto", enabled).apply();
        com.milavan.tv.MainActivity.updateAutoSwitchNotice(this.$after15Min, this.$appContext, this.$intervalMs, this.$view, this.$lineHeight, this.$newText, this.$taskExists, this.$toast, enabled);
        // The button held in $showDate may still be null. In that case only the preference and the
        // notice change.
        android.widget.TextView view = (android.widget.TextView) this.$showDate.element;
        if (view != null) {
            view.setText(enabled ? "Закрыть" : "Не сейчас");
        }
        return Unit.INSTANCE;
    }
}
