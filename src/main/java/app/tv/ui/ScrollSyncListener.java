package app.tv.ui;

import android.view.View;

/**
 * Forwards every scroll change to updateScrollIndicator with the captured views and offset. The
 * scroll coordinates themselves are ignored.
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
        LimitedScrollView source = this.source;
        View leftIndicator = this.first;
        View rightIndicator = this.second;
        int offset = this.offset;
        EmojiDialog owner = this.owner;
        EmojiDialog.updateScrollIndicator(source, leftIndicator, rightIndicator, offset, owner);
    }
}
