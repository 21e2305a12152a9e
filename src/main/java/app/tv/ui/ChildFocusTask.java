package app.tv.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.q7;

public final class ChildFocusTask implements Runnable {
    public final int mode;
    public final LinearLayout layout;

    /**
     * Mode 0 focuses a child, and any other mode hides the whole layout.
     */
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
                int i = MainActivity.defaultIndex;
                int childCount = layout.getChildCount();
                // With no children, nothing matches and focus is left unchanged.
                p6.a_2 range = q7.e(0, childCount);
                ArrayList children = new ArrayList(z5.j_2.f(range));
                Iterator it = range.iterator();
                while (((p6.b_2) it).l) {
                    children.add(layout.getChildAt(((p6.b_2) it).nextInt()));
                }
                View view = null;
                Iterator it2 = children.iterator();
                while (it2.hasNext()) {
                    View child = (View) it2.next();
                    // 0 is View.VISIBLE. The first match in child order wins, and later children
                    // are not tried even if requestFocus fails.
                    if (child.getVisibility() == 0 && child.isFocusable()) {
                        view = child;
                        break;
                    }
                }
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            default:
                // 8 is View.GONE, so the layout also gives up its space.
                this.layout.setVisibility(8);
                return;
        }
    }
}
