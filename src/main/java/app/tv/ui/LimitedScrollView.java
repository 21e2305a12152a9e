package app.tv.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class LimitedScrollView extends ScrollView {

    public final int $maxPx;

    public LimitedScrollView(Context ctx, int maxPx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.$maxPx = maxPx;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST. Height is capped at $maxPx, smaller content
        // keeps its own height, and the parent's height spec is ignored.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(this.$maxPx, Integer.MIN_VALUE));
    }
}
