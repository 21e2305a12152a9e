/*
 * Applies one boolean to MainActivity state, with action picking the flag or view it drives; the
 * two-argument constructor fixes action at 10. Most cases set a field and then refresh through
 * updateControlsVisibility or a similar activity method, and several return early when the field
 * already holds the value, so no refresh happens. Actions 6 and 10 switch quiet and saver modes,
 * which share the saver overlay, theme and background handling. Action 10 owns the looping
 * animator kept in fadeAnimator, which action 7 cancels. Any action outside 0 to 18 sets
 * playerQueue.
 */
package app.tv.ui;

import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.ui.PlayerView;

import com.milavan.tv.MainActivity;
import com.milavan.tv.R;

import kotlin.jvm.internal.Intrinsics;

public final class FlagUpdater implements Runnable {

    public final MainActivity activity;
    public final boolean enabled;

    public final int action;

    /**
     * This form always toggles saver mode, action 10.
     */
    public FlagUpdater(MainActivity activity, boolean enabled) {
        this.action = 10;
        this.enabled = enabled;
        this.activity = activity;
    }

    public FlagUpdater(MainActivity activity, boolean enabled, int action) {
        this.action = action;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        int action = this.action;
        boolean enabled = this.enabled;
        MainActivity activity = this.activity;
        switch (action) {

        case 0:
            // Continues only while fullscreen still equals the flag, on a non-TV device, and with
            // the flag false; it then requests portrait on phones and unspecified orientation on
            // any other device type.
            if (activity.fullscreen != enabled) return;
            if (activity.isTvDevice() || enabled) return;
            activity.setRequestedOrientation(activity.getDeviceType().equals("phone")
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;

        case 1:
            activity.seniorPanel = enabled;
            return;

        case 2:
            activity.setPanelVisibleImpl(enabled);
            return;

        case 3:
            // Returning on an unchanged value skips a redundant updateControlsVisibility; cases 8,
            // 12, 14, 15, 16 and 18 use the same guard.
            if (activity.timeshiftControls == enabled) return;
            activity.timeshiftControls = enabled;
            activity.updateControlsVisibility();
            return;

        case 4:
            activity.setFullscreenImpl(enabled);
            return;

        case 5:
            activity.keepScreen = enabled;
            // Enabling sets FLAG_KEEP_SCREEN_ON directly, while disabling does not clear it here
            // and leaves the decision to updateKeepAwake.
            if (enabled) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else activity.updateKeepAwake();
            return;

        case 6:
            // quietMode is set before applyPlayerSettings so the settings see the new mode.
            activity.quietMode = enabled;
            MainActivity.applyPlayerSettings(activity);

            if (enabled) {
                MainActivity.raiseSaverOverlay(activity);
                MainActivity.loadAuxWebView(activity);
                MainActivity.setSaverOverlayVisible(activity, true);
                MainActivity.applyTheme(activity, true);

                // The saver icon is made visible on both branches.
                if (activity.saverIcon != null) {
                    activity.saverIcon.setVisibility(View.VISIBLE);
                }
                activity.setPanelsVisible(true);
                if (activity.saverOverlay != null) {
                    activity.saverOverlay.setAlpha(1f);
                }
            } else {
                MainActivity.applyTheme(activity, false);
                MainActivity.setSaverOverlayVisible(activity, false);
                if (activity.saverIcon != null) {
                    activity.saverIcon.setVisibility(View.VISIBLE);
                }
                View cv = activity.saverHudBox;
                if (cv != null) cv.setVisibility(View.GONE);
                View ov = activity.saverOverlay;
                if (ov != null) ov.setAlpha(1f);
            }
            if (enabled) {
                activity.isLoading = false;
                MainActivity.raiseSaverOverlay(activity);
                activity.applyBackground(activity.backgroundName);
                View ovl = activity.saverOverlay;
                if (ovl != null) ovl.setVisibility(View.VISIBLE);
                View ov = activity.saverOverlay;
                if (ov != null) ov.bringToFront();
            } else if (!activity.saverMode) {
                View ovl = activity.saverOverlay;
                if (ovl != null) ovl.setVisibility(View.GONE);
            }
            activity.updateControlsVisibility();
            return;

        case 7:
            activity.saverTuning = enabled;
            // Enabling tuning stops the ambient animator and zeroes offsetY and rotationOffset, so
            // the overlay is at its neutral transform before updateSaverTuning runs.
            if (enabled) {
                ValueAnimator anim = activity.fadeAnimator;
                if (anim != null) anim.cancel();
                activity.fadeAnimator = null;
                activity.offsetY = 0f;
                activity.rotationOffset = 0f;
                activity.updateOverlayTransform();
            }
            activity.updateSaverTuning();
            return;

        case 8:
            if (activity.seekExtras == enabled) return;
            activity.seekExtras = enabled;
            activity.updateControlsVisibility();
            return;

        case 9:
            // The title is restyled first; enabling then clears isLoading and refreshes controls,
            // while disabling calls resetOverlay(false, true) instead.
            activity.seniorMode = enabled;
            activity.updateTitleStyle();
            if (enabled) {
                activity.isLoading = false;
                activity.updateControlsVisibility();
            } else {
                activity.resetOverlay(false, true);
            }
            return;

        case 10:
            if (enabled) {
                // Start ambient animation
                if (activity.fadeAnimator == null && !activity.saverTuning) {
                    // A new animator is created only when none is stored and tuning is off, so
                    // repeated enables do not stack animators.
                    ValueAnimator va = ValueAnimator.ofFloat(-1f, 1f);
                    // With REVERSE and INFINITE repeat, each 4200 ms pass runs one way, so a full
                    // swing from -1 to 1 and back takes 8400 ms.
                    va.setDuration(4200L);
                    va.setRepeatMode(ValueAnimator.REVERSE);
                    va.setRepeatCount(ValueAnimator.INFINITE);
                    va.setInterpolator(new AccelerateDecelerateInterpolator());
                    va.addUpdateListener(animation -> {
                        // The animated value (-1..1) drives both the vertical drift and the tilt.
                        float value = (Float) animation.getAnimatedValue();
                        activity.offsetY = value;
                        activity.rotationOffset = value;
                        activity.updateOverlayTransform();
                    });
                    va.start();
                    activity.fadeAnimator = va;
                }

                MainActivity.applyTheme(activity, false);
                if (activity.saverIcon != null) {
                    activity.saverIcon.setVisibility(View.VISIBLE);
                }
                View cv = activity.saverHudBox;
                if (cv != null) cv.setVisibility(View.GONE);
            } else {
                // Stop ambient animation
                activity.saverTuning = false;
                // Disabling also ends tuning and cancels the animator back to a zero transform,
                // the same cleanup case 7 does on enable.
                ValueAnimator anim = activity.fadeAnimator;
                if (anim != null) anim.cancel();
                activity.fadeAnimator = null;
                activity.offsetY = 0f;
                activity.rotationOffset = 0f;
                activity.updateOverlayTransform();
            }

            // saverMode is assigned after the animation handling and before applyPlayerSettings
            // reads it.
            activity.saverMode = enabled;
            MainActivity.applyPlayerSettings(activity);

            if (enabled) {
                activity.isLoading = false;
                MainActivity.raiseSaverOverlay(activity);
                activity.applyBackground(activity.backgroundName);
                View ovl = activity.saverOverlay;
                if (ovl != null) ovl.setVisibility(View.VISIBLE);
                View ov = activity.saverOverlay;
                if (ov != null) ov.bringToFront();
            } else {
                View ovl = activity.saverOverlay;
                if (ovl != null) ovl.setVisibility(View.GONE);
            }
            activity.updateControlsVisibility();
            return;

        case 11:
            TextView tv = activity.favButton;
            // Without a favourite button there is nothing to restyle; enabled selects the
            // ic_pn_star_on drawable and the highlight text colour, otherwise ic_pn_star and
            // white.
            if (tv == null) return;
            tv.setCompoundDrawables(null, activity.loadDrawable(enabled
                ? R.drawable.ic_pn_star_on
                : R.drawable.ic_pn_star), null, null);
            tv.setTextColor(enabled ? -14020 : Color.WHITE);
            return;

        case 12:
            if (activity.seekControls == enabled) return;
            activity.seekControls = enabled;
            activity.updateControlsVisibility();
            return;

        case 13:
            // kidsAvailable is updated even when the kids button is absent.
            activity.kidsAvailable = enabled;
            View kidsBtn = activity.kidsButton;
            if (kidsBtn == null) return;
            kidsBtn.setVisibility(enabled ? View.VISIBLE : View.GONE);
            return;

        case 14:
            if (activity.vodControls == enabled) return;
            activity.vodControls = enabled;
            activity.updateControlsVisibility();
            return;

        case 15:
            if (activity.archiveLive == enabled) return;
            activity.archiveLive = enabled;
            activity.updateControlsVisibility();
            return;

        case 16:
            if (activity.guideControls == enabled) return;
            activity.guideControls = enabled;
            activity.updateControlsVisibility();
            return;

        case 17:
            // TV devices are skipped entirely; only phones get an orientation change, sensor
            // landscape when enabled and portrait otherwise.
            if (activity.isTvDevice()) return;
            if (activity.getDeviceType().equals("phone")) {
                activity.setRequestedOrientation(enabled
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Window window = activity.getWindow();
            WebView body = activity.webView;
            if (body == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // The insets controller is built from the window and the web view, so an unset web
            // view throws before any bars change.
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, body);
            if (enabled) {
                // Hidden system bars can be brought back briefly with a swipe and then hide again.
                insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
            } else {
                boolean full = activity.fullscreen;
                // While fullscreen is set, the bars stay hidden and disabling does nothing.
                if (full) return;
                insetsController.show(WindowInsetsCompat.Type.systemBars());
            }
            return;

        case 18:
            if (activity.autoControls == enabled) return;
            activity.autoControls = enabled;
            activity.updateControlsVisibility();
            return;

        default:
            activity.playerQueue = enabled;
            if (enabled) {
                View wv = activity.webView;
                if (wv == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // Enabling schedules MainTask 13 on the web view 1.2 seconds later.
                wv.postDelayed(new MainTask(13, activity), 1200L);
            }
            PlayerView pv = activity.playerView;
            boolean hidden = pv == null || !pv.isControllerFullyVisible();
            // 0 is View.VISIBLE. Controls show only if the player view exists and its controller's
            // full visibility (isControllerFullyVisible) is true.
            activity.setControllerVisibility(!hidden ? 0 : View.GONE);
            return;
        }
    }
}
