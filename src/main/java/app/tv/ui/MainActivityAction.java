package app.tv.ui;

import com.milavan.tv.MainActivity;

/**
 * Tag 4, posted after the current PIN is accepted, opens the parental menu, whose buttons are DeferredAction 0-4.
 */
public final class MainActivityAction implements Runnable {
    public final int tag;
    public final MainActivity activity;

    public MainActivityAction(int tag, MainActivity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        EmojiDialog dialog = new EmojiDialog(activity);
        dialog.createReactionIcon("🔒");
        dialog.addTitle("Родительский контроль");
        String[] labels = {"Детский режим", "Настройки", "Сменить PIN", "Отключить PIN", "Закрыть"};
        for (int i = 0; i < labels.length; i++) {
            dialog.addButtonRow(dialog.createButton(labels[i], i == 0, new DeferredAction(dialog, activity, i)));
        }
        EmojiDialogKt.showDialog(dialog, activity.isTvDevice() ? 480 : 380, true);
    }
}
