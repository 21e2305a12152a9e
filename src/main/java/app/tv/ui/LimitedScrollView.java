package app.tv.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class LimitedScrollView extends ScrollView {

    public final int maxHeight;

    public LimitedScrollView(Context ctx, int maxHeight) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.maxHeight = maxHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST. Height is capped at maxHeight, smaller content
        // keeps its own height, and the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST));
    }
}
