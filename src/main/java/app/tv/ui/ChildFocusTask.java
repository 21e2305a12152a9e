/*
 * Runs one deferred action on a LinearLayout, chosen by mode. Mode 0 moves focus to the first
 * child that is both VISIBLE and focusable, and every other mode hides the layout.
 */
package app.tv.ui;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class ChildFocusTask implements Runnable {
    public final int mode;
    public final LinearLayout layout;

    public ChildFocusTask(LinearLayout linearLayout, int mode) {
        this.mode = mode;
        this.layout = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Focuses the first visible, focusable child.
                LinearLayout layout = this.layout;
                int childCount = layout.getChildCount();
                // Copies every child into a list by index, from 0 up to but not including
                // childCount. With no children the list is empty, view stays null and focus does
                // not move.
                IntRange range = RangesKt.until(0, childCount);
                ArrayList children = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator indexIterator = range.iterator();
                while (indexIterator.hasNext()) {
                    children.add(layout.getChildAt(((IntIterator) indexIterator).nextInt()));
                }
                View view = null;
                Iterator childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    View child = (View) childIterator.next();
                    // The first match in child order wins, and later children
                    // are not tried even if requestFocus fails.
                    if (child.getVisibility() == View.VISIBLE && child.isFocusable()) {
                        view = child;
                        break;
                    }
                }
                // When no child qualifies, focus stays where it was and nothing else changes.
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            // Every mode other than 0 ends up here, so 1, 2 or a negative value all hide the
            // layout.
            default:
                // GONE, so the layout also gives up its space.
                this.layout.setVisibility(View.GONE);
                return;
        }
    }
}
