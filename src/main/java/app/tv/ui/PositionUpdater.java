package app.tv.ui;

import com.milavan.tv.MainActivity;

/**
 * Posted 1.5 s after the parental menu closes: tag 7 opens the page's kids menu, the other tags the page's panel.
 */
public final class PositionUpdater implements Runnable {
    public final int tag;
    public final MainActivity activity;

    public PositionUpdater(int tag, MainActivity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 7:
                activity.runWebScript("window.onNativeKidsMenu&&onNativeKidsMenu()");
                return;
            default:
                activity.runWebScript("window.onNativePanel&&onNativePanel()");
                return;
        }
    }
}
