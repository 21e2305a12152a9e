/*
 * Handles a Boolean toggle: it saves the value as "remind_auto" in the given preferences and asks
 * MainActivity.updateAutoSwitchNotice to redraw the notice from the captured time, channel, dialog
 * and switch action. It then relabels a button held in a Ref.ObjectRef, which lets that button be
 * assigned after this callback is built.
 */
package app.tv.ui;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ReminderToggleCallback implements Function1 {
    public final android.content.SharedPreferences prefs;
    public final Ref.ObjectRef laterButton;
    public final com.milavan.tv.MainActivity activity;
    public final boolean hasTime;
    public final long eventAt;
    public final android.widget.TextView notice;
    public final String timeLabel;
    public final String channel;
    public final EmojiDialog dialog;
    public final Function0 switchAction;

    public ReminderToggleCallback(android.content.SharedPreferences prefs, Ref.ObjectRef laterButton, com.milavan.tv.MainActivity activity, boolean hasTime, long eventAt, android.widget.TextView notice, String timeLabel, String channel, EmojiDialog dialog, Function0 switchAction) {
        this.prefs = prefs;
        this.laterButton = laterButton;
        this.activity = activity;
        this.hasTime = hasTime;
        this.eventAt = eventAt;
        this.notice = notice;
        this.timeLabel = timeLabel;
        this.channel = channel;
        this.dialog = dialog;
        this.switchAction = switchAction;
    }

    @Override
    public final Object invoke(Object auto) {
        // A non-Boolean argument throws ClassCastException, and null throws NullPointerException
        // on unboxing.
        boolean enabled = (Boolean) auto;
        // apply() writes in the background. The notice update below uses the passed value, not a
        // fresh read.
        this.prefs.edit().putBoolean("remind_auto", enabled).apply();
        com.milavan.tv.MainActivity.updateAutoSwitchNotice(this.activity, this.hasTime, this.eventAt, this.notice, this.timeLabel, this.channel, this.dialog, this.switchAction, enabled);
        // The button held in laterButton may still be null. In that case only the preference and the
        // notice change.
        android.widget.TextView button = (android.widget.TextView) this.laterButton.element;
        if (button != null) {
            // Switches between two fixed labels according to the new value.
            button.setText(enabled ? "Закрыть" : "Не сейчас");
        }
        // Function1 must return a value, so Unit is returned.
        return Unit.INSTANCE;
    }
}
