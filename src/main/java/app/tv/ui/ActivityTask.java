/*
 * Runs one of five UI jobs for a MainActivity, chosen by kind, with arg holding that job's input.
 * The jobs are: pass a JSON payload to the page, reschedule the activity's focusPageTask on the
 * WebView, send a JPEG screenshot to the page as Base64, close the TV panel while leaving
 * fullscreen and dimming, or end recovery once the player is playing. The type arg must have
 * depends on kind (JSONObject, Ref.LongRef, Bitmap, WebBridge, ExoPlayer), so a mismatched pair
 * fails with ClassCastException when run. Both constructors set the same three fields and differ
 * only in parameter order.
 */
package app.tv.ui;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.milavan.tv.MainActivity;

import java.io.ByteArrayOutputStream;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.json.JSONObject;

public final class ActivityTask implements Runnable {

    public final int kind;
    public final Object arg;
    public final MainActivity activity;

    public ActivityTask(MainActivity mainActivity, Object arg, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The JSONObject is turned into JSON text by string concatenation and becomes the
                // literal argument of the call. The && guard calls onNativeRemoteOpen only if the
                // page defines it.
                this.activity.runWebScript("window.onNativeRemoteOpen&&onNativeRemoteOpen(" + ((JSONObject) this.arg) + ")");
                return;
            case 1:
                // Removes any pending focusPageTask before reposting it, so only one is ever
                // queued. Each call restarts the delay.
                Ref.LongRef delayRef = (Ref.LongRef) this.arg;
                View view = this.activity.webView;
                if (view == null) {
                    // A null webView raises Kotlin's UninitializedPropertyAccessException naming
                    // "web".
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    view = null;
                }
                view.removeCallbacks(this.activity.focusPageTask);
                View view2 = this.activity.webView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    view2 = null;
                }
                view2.postDelayed(this.activity.focusPageTask, delayRef.element);
                return;
            case 2:
                // Any kind not listed below also falls to the default branch, which casts arg to
                // ExoPlayer.
                Bitmap bitmap = (Bitmap) this.arg;
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 82 JPEG. NO_WRAP keeps the Base64 text free of line breaks, which
                    // would otherwise split the single-quoted JS string literal.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 82, byteArrayOutputStream);
                    this.activity.runWebScript("window.onShot&&onShot('" + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP) + "')");
                    return;
                } catch (Throwable unused) {
                    // Any failure while compressing or encoding is swallowed, so the page gets no
                    // onShot call at all.
                    return;
                }
            case 3:
                ((WebBridge) this.arg).tvPanel(false);
                // Order: hide the panel, then leave fullscreen, then dim.
                this.activity.setFullscreen(false);
                this.activity.setDimmed(true);
                return;
            default:
                ExoPlayer player = (ExoPlayer) this.arg;
                // Recovery is stopped only while recovering is set and player.isPlaying() is true.
                // Otherwise nothing happens.
                if (this.activity.recovering && player.isPlaying()) {
                    this.activity.stopRecovery(true);
                    return;
                }
                return;
        }
    }

    /**
     * Same fields as the first constructor, with arg passed before the activity.
     */
    public ActivityTask(Object arg, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.activity = mainActivity;
    }
}
