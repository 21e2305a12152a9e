package app.tv.ui;

import android.view.View;

import com.milavan.tv.MainActivity;

// Parameterized click handlers
public final class DismissClickListener implements View.OnClickListener {

    public final int actionId;
    public final EmojiDialog controller;

    public DismissClickListener(EmojiDialog controller, int actionId) {
        this.actionId = actionId;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Every actionId, 0 or any other value, ends in dismissDialog(); both branches do the same
        // thing.
        int action = actionId;
        EmojiDialog controller = this.controller;
        switch (action) {
            case 0:
                controller.dismissDialog();
                break;
            default:
                controller.dismissDialog();
                break;
        }
    }
}
