/*
 * Listens for window insets and for a failed task. For insets, system-bar sizes in pixels become
 * dp fields on the activity, layout is reapplied, and on TV devices the keyboard height is
 * reported to the page. A failure shows a short toast about the camera.
 */
package app.tv.ui;

import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener, OnFailureListener {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "<unused var>");
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
        MainActivity activity = this.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // Pixels divided by density and rounded give dp; for example, 63 px at density 2.625 is
        // 24.
        activity.insetTop = Math.round(systemInsets.top / density);
        int bottomInset = systemInsets.bottom;
        activity.insetBottom = Math.round(bottomInset / density);
        activity.insetLeft = Math.round(systemInsets.left / density);
        activity.insetRight = Math.round(systemInsets.right / density);
        // Called only after all four fields are set, so it sees a consistent set of insets.
        activity.applyInsets();
        if (activity.isTvDevice()) {
            // TV devices only. The keyboard height above the bottom inset, clamped at 0, is sent
            // to the page only when it differs from keyboardHeight.
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            // Example: an IME bottom of 840, a bar bottom of 63 and density 2.625 give round(777 /
            // 2.625) = 296.
            int keyboardHeight = Math.round(Math.max(imeInsets.bottom - bottomInset, 0) / density);
            if (keyboardHeight != activity.keyboardHeight) {
                activity.keyboardHeight = keyboardHeight;
                activity.runWebScript("window.onKb&&onKb(" + keyboardHeight + ")");
            }
        }
        // The insets are returned unchanged, so they are not consumed here.
        return insets;
    }

    @Override
    public void onFailure(Exception exception) {
        Toast.makeText(activity, "Не получилось открыть камеру", Toast.LENGTH_SHORT).show();
    }
}
