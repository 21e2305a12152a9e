/*
 * Runs one of two posted layout jobs, chosen by kind. Kind 0 scrolls a ScrollView so that a child
 * view comes into sight. Any other kind sets a container's right padding so that its content stops
 * 12 dp short of the leftmost visible bar, either progressRow or controlsBar. Both jobs read
 * laid-out sizes and positions, so their results only mean something once layout has happened.
 */
package app.tv.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.milavan.tv.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LayoutRunnable implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;
    public final float density;
    public final View view;

    public LayoutRunnable(KeyEvent.Callback target, float density, View view, int kind) {
        this.kind = kind;
        this.target = target;
        this.density = density;
        this.view = view;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View view = this.view;
        float density = this.density;
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                // Scrolls the view into sight, aiming for about a third of the way down. Example:
                // height 900, density 2, view 1200–1300 gives margin 16, top 900, scrollY 416. The
                // target 900 passes the cap at 1184.
                ScrollView scrollView = (ScrollView) target;
                int height = scrollView.getHeight();
                int margin = (int) (8 * density);
                // This target puts the view's top a third of the way down the window, but never
                // above 0.
                int top = view.getTop() - height / 3;
                if (top < 0) {
                    top = 0;
                }
                // The smallest scroll that still shows the view's bottom plus the margin; the code
                // uses whichever of the two values is larger.
                int scrollY = view.getBottom() + margin - height;
                if (top >= scrollY) {
                    scrollY = top;
                }
                // This cap keeps the view's top plus the margin in sight, so for a view taller
                // than the window the top wins. Example: height 300, density 1 and a view spanning
                // 100 to 600 give top 0, scrollY 308 and cap 92, so it scrolls to 92.
                if (scrollY > view.getTop() - margin) {
                    scrollY = view.getTop() - margin;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
                scrollView.smoothScrollTo(0, scrollY);
                break;
            default:
                MainActivity activity = (MainActivity) target;
                LinearLayout container = (LinearLayout) view;
                // Any Throwable, including an unset root, is swallowed and leaves the padding as
                // it was.
                try {
                    // listOfNotNull drops any bar that is still unset.
                    List<LinearLayout> bars = CollectionsKt.listOfNotNull(new LinearLayout[]{activity.progressRow, activity.controlsBar});
                    ArrayList visibleBars = new ArrayList();
                    int size = bars.size();
                    for (int i = 0; i < size; i++) {
                        LinearLayout bar = bars.get(i);
                        // Bars not yet laid out (width 0) are left out.
                        if (bar.getVisibility() == View.VISIBLE && bar.getWidth() > 0) {
                            visibleBars.add(bar);
                        }
                    }
                    Iterator it = visibleBars.iterator();
                    // Ends as the smallest left edge among the visible bars, or stays null when no
                    // bar qualifies, in which case nothing changes.
                    Object minLeft = null;
                    if (it.hasNext()) {
                        minLeft = Integer.valueOf(((LinearLayout) it.next()).getLeft());
                        while (it.hasNext()) {
                            Integer left = Integer.valueOf(((LinearLayout) it.next()).getLeft());
                            if (((Comparable) minLeft).compareTo(left) > 0) {
                                minLeft = left;
                            }
                        }
                    }
                    Integer leftmost = (Integer) minLeft;
                    if (leftmost != null) {
                        View root = activity.root;
                        if (root == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            throw null;
                        }
                        // The right padding reaches from the root's right edge to the leftmost
                        // bar, plus 12 dp. Example: root 1920, leftmost 1600 and density 2 give
                        // 344. It is set only when it differs, so a repeat run changes nothing.
                        if (container.getPaddingRight() != (root.getWidth() - leftmost.intValue()) + ((int) (12 * density))) {
                            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), (root.getWidth() - leftmost.intValue()) + ((int) (12 * density)), container.getPaddingBottom());
                            break;
                        }
                    }
                } catch (Throwable th) {
                }
                break;
        }
    }
}
