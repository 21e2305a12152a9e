/*
 * Rebuilds the schedule list and tabs on demand by passing the arguments captured at construction
 * back to MainActivity.buildScheduleTabs, so each run uses the same items, dialog and scroll
 * views.
 */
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
    public final long now;
    public final LinearLayout list;
    public final LinearLayout tabs;
    public final ScrollView scroll;
    public final HorizontalScrollView tabScroll;
    public final JSONArray items;
    public final EmojiDialog dialog;
    public final float scale;
    /**
     * A mutable holder shared by reference; the task passes the holder itself, so
     * buildScheduleTabs sees whatever it contains when the task runs.
     */
    public final Ref.ObjectRef selected;
    public final boolean remindersOn;

    public final MainActivity activity;

    public LayoutRefreshTask(int flags, LinearLayout list, LinearLayout tabs, JSONArray items, EmojiDialog dialog, boolean remindersOn, Ref.ObjectRef selected, MainActivity activity, long now, ScrollView scroll, HorizontalScrollView tabScroll, float scale) {
        this.flags = flags;
        this.list = list;
        this.tabs = tabs;
        this.items = items;
        this.dialog = dialog;
        this.remindersOn = remindersOn;
        this.selected = selected;
        this.activity = activity;
        this.now = now;
        this.scroll = scroll;
        this.tabScroll = tabScroll;
        this.scale = scale;
    }

    @Override
    public Object invoke() {
        // Arguments follow buildScheduleTabs' order, not the constructor's, with flags moved near
        // the end and a fixed true appended last.
        MainActivity.buildScheduleTabs(this.list, this.tabs, this.items, this.dialog, this.remindersOn, this.selected, this.activity, this.now, this.scroll, this.tabScroll, this.scale, this.flags, true);
        return Unit.INSTANCE;
    }
}
