/*
 * Dismisses its dialog on any click; case 0 and the default branch both call dismissDialog, so
 * actionId never changes the outcome.
 */
package app.tv.ui;

import android.view.View;

import com.milavan.tv.MainActivity;

// Parameterized click handlers
public final class DismissClickListener implements View.OnClickListener {

    public final int actionId;
    public final EmojiDialog dialog;

    public DismissClickListener(EmojiDialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int action = actionId;
        EmojiDialog dialog = this.dialog;
        switch (action) {
            case 0:
                dialog.dismissDialog();
                break;
            default:
                dialog.dismissDialog();
                break;
        }
    }
}
