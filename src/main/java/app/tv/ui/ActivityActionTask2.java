/*
 * Runs one of many small actions on a MainActivity, picked by an integer code fixed when the task
 * is built. Each case reads the activity's fields and calls its methods: pausing or resetting the
 * player, asking for permissions, playing a particle burst, taking a screen capture, starting
 * voice input, rescheduling watchdog runnables, showing toasts or reloading the web app. Some
 * cases chain by creating further instances: case 20 posts case 22 after a delay, and case 21
 * hands case 23 to the UI thread. An instance holds no mutable state of its own, so the same task
 * can be posted and run more than once.
 */
package app.tv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.Toast;

import com.milavan.tv.MainActivity;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public final class ActivityActionTask2 implements Runnable {
    /**
     * Codes 0 to 23 select a case; any other value falls through to the default branch, which
     * shows a short toast and closes the mini player.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityActionTask2(int type, MainActivity mainActivity) {
        this.action = type;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                ExoPlayer exoPlayer = mainActivity.player;
                if (exoPlayer != null) {
                    // Only clears play-when-ready, so the player keeps its media, position and
                    // buffer and can resume; a null player is ignored.
                    exoPlayer.setPlayWhenReady(false);
                    return;
                }
                return;
            case 1:
                mainActivity.loadWebApp();
                return;
            case 2:
                // Uses request code 78, while case 7 asks for the same permission with 77, so the
                // permission result can tell the two requests apart.
                mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 78);
                return;
            case 3:
                ReminderScheduler.sendTestReminder(mainActivity);
                return;
            case 4:
                View view = mainActivity.favButton;
                ParticleBurstView particleBurstView = mainActivity.burstView;
                // Either view may still be null, for example before layout; then no particles are
                // added and the burst view stays as it was.
                if (view != null && particleBurstView != null) {
                    int[] anchorPos = new int[2];
                    view.getLocationInWindow(anchorPos);
                    int[] burstPos = new int[2];
                    particleBurstView.getLocationInWindow(burstPos);
                    // Burst origin: centre of the anchor view, relative to the particle view
                    int dx = anchorPos[0] - burstPos[0];
                    // getWidth() / 2 is integer division done before dx is added. With the anchor
                    // at (400, 300) in the window, the burst view at (0, 100) and an 80 by 40
                    // anchor, the origin is (40 + 400, 20 + 200) = (440, 220).
                    float width = view.getWidth() / 2 + dx;
                    int dy = anchorPos[1] - burstPos[1];
                    float height = view.getHeight() / 2 + dy;
                    float density = particleBurstView.getResources().getDisplayMetrics().density;
                    // slot = index % 10 gives shape 0 for slots 0 to 4, shape 1 for 5 to 7 and
                    // shape 2 for 8 and 9, so the 110 particles split into 55, 33 and 22.
                    for (int index = 0; index < 110; index++) {
                        Random random = Random.Default;
                        // 6.2832 approximates 2π, so the direction is spread over the full circle.
                        float angle = random.nextFloat() * 6.2832f;
                        // Base speed lies between 260 and 1160 and is scaled by screen density so
                        // the spread looks alike across displays.
                        float speed = ((random.nextFloat() * 900.0f) + 260.0f) * density;
                        int slot = index % 10;
                        int shape = slot < 5 ? 0 : slot < 8 ? 1 : 2;
                        float sizeFactor = random.nextFloat();
                        // Before density scaling, sizes fall between 16 and 42 for shape 0, 12 and
                        // 32 for shape 1, and 3 and 7 for shape 2.
                        float size = shape != 0 ? shape != 1 ? (sizeFactor * 4.0f) + 3.0f : (sizeFactor * 20.0f) + 12.0f : (sizeFactor * 26.0f) + 16.0f;
                        // Subtracting 220 × density from the vertical velocity pushes particles
                        // upward, since screen y grows downward. The colour comes from a random
                        // index into colors, and an empty colors array would make nextInt(0)
                        // throw. The last three arguments are a start angle in [0, 6.28), a spin
                        // in [-3.5, 3.5) and a value in [1.2, 2.5).
                        particleBurstView.particles.add(new Particle(width, height, ((float) Math.cos(angle)) * speed, (speed * ((float) Math.sin(angle))) - (220.0f * density), size * density, particleBurstView.colors[Random.Default.nextInt(particleBurstView.colors.length)], shape, random.nextFloat() * 6.28f, (random.nextFloat() - 0.5f) * 7.0f, (random.nextFloat() * 1.3f) + 1.2f));
                    }
                    // The view is shown before the redraw is requested.
                    particleBurstView.setVisibility(View.VISIBLE);
                    particleBurstView.lastFrameTime = System.nanoTime();
                    particleBurstView.postInvalidateOnAnimation();
                    return;
                }
                return;
            case 5:
                try {
                    View decorView = mainActivity.getWindow().getDecorView();
                    Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                    // A decor view that has not been laid out has zero size, and
                    // Bitmap.createBitmap throws for a zero dimension, so the capture is skipped.
                    if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
                        Bitmap bmp = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(...)");
                        // PixelCopy works asynchronously. The filled bitmap and the outcome reach
                        // PixelCopyListener through a handler on the main looper, and any
                        // exception thrown while setting this up is swallowed below.
                        PixelCopy.request(mainActivity.getWindow(), bmp, new PixelCopyListener(bmp, mainActivity), new Handler(Looper.getMainLooper()));
                        return;
                    }
                    return;
                } catch (Throwable th) {
                    return;
                }
            case 6:
                // Builds a free-form speech recognition request with language tag ru-RU, at most
                // one result, and a prompt string shown by the recognizer.
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH").putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form").putExtra("android.speech.extra.LANGUAGE", "ru-RU").putExtra("android.speech.extra.PROMPT", "\u0413\u043e\u0432\u043e\u0440\u0438\u0442\u0435: \u043a\u0430\u043d\u0430\u043b, \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0430, \u0430\u043a\u0442\u0451\u0440\u2026").putExtra("android.speech.extra.MAX_RESULTS", 1);
                Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                try {
                    // The transcript comes back through the activity result for request code 7711.
                    // If no recognizer can be started, the page is told at once by calling
                    // onNativeVoice with an empty string, and only if the page defines it.
                    mainActivity.startActivityForResult(intent, 7711);
                    return;
                } catch (Exception e) {
                    mainActivity.runWebScript("window.onNativeVoice&&onNativeVoice('')");
                    return;
                }
            case 7:
                mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 77);
                return;
            case 8:
                try {
                    // Any exception from release() is ignored, and the field is cleared regardless.
                    if (mainActivity.audioPlayer != null) {
                        mainActivity.audioPlayer.release();
                    }
                } catch (Exception e2) {
                }
                mainActivity.audioPlayer = null;
                return;
            case 9:
                // Tears the player down in order: mini player closed, playback stopped, fullscreen
                // left, then the rectangle zeroed before updatePlayerLayout so the relayout uses
                // the empty rectangle.
                mainActivity.closeMiniPlayer();
                ExoPlayer exoPlayer2 = mainActivity.player;
                if (exoPlayer2 != null) {
                    exoPlayer2.stop();
                }
                mainActivity.setFullscreen(false);
                mainActivity.playerRect = new int[]{0, 0, 0, 0};
                mainActivity.updatePlayerLayout();
                return;
            case 10:
                Toast.makeText(mainActivity, "\u041d\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c", Toast.LENGTH_SHORT).show();
                return;
            case 11:
                // Each watchdog runnable is removed from the web view's queue before it is posted
                // again, so at most one copy stays pending and its timer restarts. The network
                // wait runs whenever waitingForNetwork is set, while the diagnose and buffering
                // checks exclude each other. With a null player nothing is scheduled, and a null
                // webView throws the uninitialized-property error for "web".
                ExoPlayer p = mainActivity.player;
                Runnable hideControls = mainActivity.bufferingCheck;
                Runnable navButton = mainActivity.diagnoseTask;
                ActivityPeriodicTask reconnect = mainActivity.networkWaitTask;
                if (p != null) {
                    if (mainActivity.waitingForNetwork) {
                        View view2 = mainActivity.webView;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view2.removeCallbacks(reconnect);
                        View view3 = mainActivity.webView;
                        if (view3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view3.postDelayed(reconnect, 1500);
                    }
                    if (mainActivity.recovering) {
                        View view4 = mainActivity.webView;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view4.removeCallbacks(navButton);
                        View view5 = mainActivity.webView;
                        if (view5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view5.postDelayed(navButton, 1500);
                    } else if (p.getPlayWhenReady() && p.getPlaybackState() == Player.STATE_BUFFERING) {
                        View view6 = mainActivity.webView;
                        if (view6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view6.removeCallbacks(hideControls);
                        View view7 = mainActivity.webView;
                        if (view7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view7.postDelayed(hideControls, 5000);
                    }
                }
                return;
            case 12:
                // The play state changed (three-argument constructor): the progress row and the
                // bars follow it.
                mainActivity.updateControls();
                return;
            case 13:
                // Codes 13 and 14 both only refresh the info overlay.
                mainActivity.updateInfoOverlay();
                return;
            case 14:
                mainActivity.updateInfoOverlay();
                return;
            case 15:
                Toast.makeText(mainActivity, "\u042d\u0442\u043e \u0432\u0438\u0434\u0435\u043e (4K) \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043d\u0435 \u043c\u043e\u0436\u0435\u0442: \u0443 \u043d\u0435\u0433\u043e \u043d\u0435\u0442 \u0442\u0430\u043a\u043e\u0433\u043e \u0434\u0435\u043a\u043e\u0434\u0435\u0440\u0430. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043a\u0430\u043d\u0430\u043b \u043d\u0430 \u0442\u0435\u043b\u0435\u0432\u0438\u0437\u043e\u0440\u0435 \u0438\u043b\u0438 \u0432\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439.", Toast.LENGTH_LONG).show();
                return;
            case 16:
                mainActivity.startWatchdog(true);
                return;
            case 17:
                // Only while auxWebShown is set is the auxiliary web view made visible and raised
                // above its siblings; a null view is skipped.
                if (mainActivity.auxWebShown) {
                    View view8 = mainActivity.auxWebView;
                    if (view8 != null) {
                        view8.setVisibility(View.VISIBLE);
                    }
                    View view9 = mainActivity.auxWebView;
                    if (view9 != null) {
                        view9.bringToFront();
                        return;
                    }
                    return;
                }
                return;
            case 18:
                // recreate() is not requested for an activity that is already finishing.
                if (!mainActivity.isFinishing()) {
                    mainActivity.recreate();
                    return;
                }
                return;
            case 19:
                ExoPlayer player = mainActivity.player;
                // Nothing happens while the player is idle. An error during the reset drops the
                // remaining steps.
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    try {
                        player.stop();
                        mainActivity.setFullscreen(false);
                        mainActivity.playerRect = new int[]{0, 0, 0, 0};
                        mainActivity.updatePlayerLayout();
                        return;
                    } catch (Throwable th2) {
                        return;
                    }
                } else {
                    return;
                }
            case 20:
                // Retry loading up to three times while the network is available
                int attempt = mainActivity.pageRetryCount + 1;
                mainActivity.pageRetryCount = attempt;
                if (attempt <= 3 && mainActivity.isNetworkConnected()) {
                    View view10 = mainActivity.webView;
                    if (view10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    view10.postDelayed(new ActivityActionTask2(22, mainActivity), 2500);
                    return;
                }
                mainActivity.showOfflinePage();
                return;
            case 21:
                // registerDevice runs on whatever thread runs this task, and the web app reload is
                // then handed to the UI thread as case 23.
                AppUtils.registerDevice(mainActivity.getAndroidId());
                mainActivity.runOnUiThread(new ActivityActionTask2(23, mainActivity));
                return;
            case 22:
                mainActivity.loadWebApp();
                return;
            case 23:
                mainActivity.loadWebApp();
                return;
            default:
                Toast.makeText(mainActivity, "\u041a\u0430\u043d\u0430\u043b \u0432 \u043e\u043a\u043e\u0448\u043a\u0435 \u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u043b\u0441\u044f", Toast.LENGTH_SHORT).show();
                mainActivity.closeMiniPlayer();
                return;
        }
    }

    /**
     * Ignores player and flag and always selects action 12, the controls refresh.
     */
    public ActivityActionTask2(MainActivity mainActivity, ExoPlayer player, boolean flag) {
        this.action = 12;
        this.activity = mainActivity;
    }
}
