package app.tv.ui;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import org.json.JSONArray;

// Re-renders the schedule tabs
public final class LayoutRefreshTask implements Function0 {

    public final int flags;
    public final long timestamp;
    public final LinearLayout container;
    public final LinearLayout tabsContainer;
    public final ScrollView scroll;
    public final HorizontalScrollView horizontalScroll;
    public final JSONArray items;
    public final EmojiDialog controller;
    public final float scale;
    public final Ref.ObjectRef listener;
    public final boolean focused;

    public final MainActivity activity;

    /**
     * Captures every argument so the schedule tabs can be rebuilt later from the same inputs.
     */
    public LayoutRefreshTask(int flags, LinearLayout container, LinearLayout tabsContainer, JSONArray items, EmojiDialog controller, boolean focused, Ref.ObjectRef listener, MainActivity activity, long timestamp, ScrollView scroll, HorizontalScrollView horizontalScroll, float scale) {
        this.flags = flags;
        this.container = container;
        this.tabsContainer = tabsContainer;
        this.items = items;
        this.controller = controller;
        this.focused = focused;
        this.listener = listener;
        this.activity = activity;
        this.timestamp = timestamp;
        this.scroll = scroll;
        this.horizontalScroll = horizontalScroll;
        this.scale = scale;
    }

    @Override
    public Object invoke() {
        LinearLayout container = this.container;
        LinearLayout tabsContainer = this.tabsContainer;
        JSONArray items = this.items;
        EmojiDialog controller = this.controller;
        boolean focused = this.focused;
        Ref.ObjectRef listener = this.listener;
        MainActivity activity = this.activity;
        long timestamp = this.timestamp;
        ScrollView scroll = this.scroll;
        HorizontalScrollView horizontalScroll = this.horizontalScroll;
        float scale = this.scale;
        // flags is the first constructor argument but is passed twelfth here, and the trailing
        // true is fixed for every refresh. Keep the order in step with buildScheduleTabs.
        MainActivity.buildScheduleTabs(container, tabsContainer, items, controller, focused, listener, activity, timestamp, scroll, horizontalScroll, scale, this.flags, true);
        return Unit.INSTANCE;
    }
}
