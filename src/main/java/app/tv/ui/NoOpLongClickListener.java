/*
 * Long-click listener that reports every long press as consumed, so the view's own long-press
 * handling, such as a context menu, does not run.
 */
package app.tv.ui;

import android.view.View;

public final class NoOpLongClickListener implements android.view.View.OnLongClickListener {
    public NoOpLongClickListener() {
        super();
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(android.view.View view) {
        // Consumes long presses without any action
        return true;
    }
}
