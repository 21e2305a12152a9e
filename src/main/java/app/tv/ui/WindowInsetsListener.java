package app.tv.ui;

import android.view.View;
import android.widget.Toast;

import com.milavan.tv.MainActivity;

import m2.d0_2;
import m2.e0_2;

import m6.h_2;

public final class WindowInsetsListener implements e0_2, d0_2, t.e_2, y4.c_2 {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Converts system-bar insets from pixels to dp by dividing by density. For example, 63 px at
     * density 2.625 rounds to 24.
     */
    public t.i0_2 a(View view, t.i0_2 insets) {
        int i = MainActivity.defaultIndex;
        h_2.e(view, "<unused var>");
        t.g0_2 windowInsets = insets.a;
        o.a_2 systemInsets = windowInsets.f(7);
        h_2.d(systemInsets, "getInsets(...)");
        MainActivity activity = this.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        activity.insetLeft = Math.round(systemInsets.b / density);
        int bottomInset = systemInsets.d;
        activity.barWidth = Math.round(bottomInset / density);
        activity.channelIndex = Math.round(systemInsets.a / density);
        activity.insetBottom = Math.round(systemInsets.c / density);
        activity.applyInsets();
        if (activity.isTvDevice()) {
            // TV devices only. The keyboard height above the bottom inset, clamped at 0, is sent
            // to the page only when it differs from lastTab.
            o.a_2 imeInsets = windowInsets.f(8);
            int round = Math.round(Math.max(imeInsets.d - bottomInset, 0) / density);
            if (round != activity.lastTab) {
                activity.lastTab = round;
                activity.runScript("window.onKb&&onKb(" + round + ")");
            }
        }
        return insets;
    }

    @Override
    public void z(Exception exception) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, "Не получилось открыть камеру", 0).show();
    }
}
