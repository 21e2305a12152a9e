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
        int index = this.kind;
        View view = this.view;
        float f = this.density;
        KeyEvent.Callback target = this.target;
        switch (index) {
            case 0:
                // Scrolls the view into sight, aiming for about a third of the way down. Example:
                // height 900, density 2, view 1200–1300 gives margin 16, top 900, iBottom 416. The
                // target 900 passes the cap at 1184.
                ScrollView scrollView = (ScrollView) target;
                int i2 = MainActivity.defaultIndex;
                int height = scrollView.getHeight();
                int margin = (int) (8 * f);
                int top = view.getTop() - height / 3;
                if (top < 0) {
                    top = 0;
                }
                int iBottom = view.getBottom() + margin - height;
                if (top >= iBottom) {
                    iBottom = top;
                }
                // Caps the target so the view's top stays at least margin below the top edge, and
                // never below 0.
                if (iBottom > view.getTop() - margin) {
                    iBottom = view.getTop() - margin;
                    if (iBottom < 0) {
                        iBottom = 0;
                    }
                }
                scrollView.smoothScrollTo(0, iBottom);
                break;
            default:
                // Sets right padding so the container clears the leftmost visible control bar plus
                // 12 dp. For example, root 1920, bar left 1500, density 2 gives 444.
                MainActivity activity = (MainActivity) target;
                LinearLayout container = (LinearLayout) view;
                int i3 = MainActivity.defaultIndex;
                try {
                    List<LinearLayout> bars = CollectionsKt.listOfNotNull(new LinearLayout[]{activity.progressRow, activity.controlsBar});
                    ArrayList taskIds = new ArrayList();
                    int size = bars.size();
                    for (int i4 = 0; i4 < size; i4++) {
                        LinearLayout linearLayout = bars.get(i4);
                        // 0 is View.VISIBLE. Bars not yet laid out (width 0) are left out.
                        if (linearLayout.getVisibility() == 0 && linearLayout.getWidth() > 0) {
                            taskIds.add(linearLayout);
                        }
                    }
                    Iterator it = taskIds.iterator();
                    Object obj = null;
                    if (it.hasNext()) {
                        obj = Integer.valueOf(((LinearLayout) it.next()).getLeft());
                        while (it.hasNext()) {
                            Integer left = Integer.valueOf(((LinearLayout) it.next()).getLeft());
                            if (((Comparable) obj).compareTo(left) > 0) {
                                obj = left;
                            }
                        }
                    }
                    Integer num = (Integer) obj;
                    // With no visible bar the padding is left alone, and it is set only when it
                    // differs. Any exception in this block leaves it unchanged.
                    if (num != null) {
                        View view2 = activity.root;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            throw null;
                        }
                        if (container.getPaddingRight() != (view2.getWidth() - num.intValue()) + ((int) (12 * f))) {
                            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), (view2.getWidth() - num.intValue()) + ((int) (12 * f)), container.getPaddingBottom());
                            break;
                        }
                    }
                } catch (Throwable th) {
                }
                break;
        }
    }
}
