package app.tv.ui;

import android.view.View;

/**
 * Unused: EmojiDialog.showDialog sets its own scroll listener, and updateScrollIndicator is a local
 * function there that this class cannot reach, so it no longer forwards anything.
 */
public final class ScrollSyncListener implements View.OnScrollChangeListener {
    public final LimitedScrollView source;
    public final View first;
    public final View second;
    public final int offset;
    public final EmojiDialog owner;

    public ScrollSyncListener(LimitedScrollView scrollView, View view, View view2, int offset, EmojiDialog emojiDialog) {
        this.source = scrollView;
        this.first = view;
        this.second = view2;
        this.offset = offset;
        this.owner = emojiDialog;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }
}
