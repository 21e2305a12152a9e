package app.tv.ui;

import com.milavan.tv.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

// Checks if the reminder time falls in night hours (23:00–07:00) and warns user
public final class NightWarningTask implements Function0 {

    public final long startMillis;
    public final EmojiDialog dialog;
    public final Ref.IntRef lead;

    public final MainActivity activity;

    public NightWarningTask(EmojiDialog dialog, MainActivity activity, long startMillis, Ref.IntRef lead) {
        this.dialog = dialog;
        this.activity = activity;
        this.startMillis = startMillis;
        this.lead = lead;
    }

    @Override
    public Object invoke() {
        // The lead is read only when this runs, so changes made while the dialog was open count.
        dialog.dismissDialog();
        int leadMinutes = lead.element;
        long startMillis = this.startMillis;
        // A start of 08:10 with a 90-minute lead gives a reminder at 06:40, which triggers the
        // warning.
        long reminderTime = startMillis - leadMinutes * 60000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderTime);
        // Field 11 is HOUR_OF_DAY in the default time zone. Hours 7 through 22 schedule straight
        // away without asking.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        MainActivity activity = this.activity;
        final GuideRemindTask remindTask = new GuideRemindTask(activity, startMillis, leadMinutes);
        if (hour >= 7 && hour < 23) {
            remindTask.invoke();
            return Unit.INSTANCE;
        }
        activity.showConfirmDialog("Это будет ночью",
                String.join("", "Предупреждение придёт в ",
                        new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(reminderTime)),
                        ", ночью.\nВсё равно поставить?"),
                "Да, ставьте", "Отмена", "\u26a0", new BackgroundTask(0, remindTask));

        return Unit.INSTANCE;
    }
}
