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

    public final int $r8$classId;
    public final Object $j;
    public final MainActivity this$0;

    /**
     * Selects the action by mode. The two constructors differ only in argument order.
     */
    public ActivityTask(MainActivity mainActivity, Object obj, int i) {
        this.$r8$classId = i;
        this.this$0 = mainActivity;
        this.$j = obj;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                this.this$0.runWebScript("window.onNativeRemoteOpen&&onNativeRemoteOpen(" + ((JSONObject) this.$j) + ")");
                return;
            case 1:
                // Removes any pending focusPageTask before reposting it, so only one is ever
                // queued. Each call restarts the delay.
                Ref.LongRef delayRef = (Ref.LongRef) this.$j;
                View view = this.this$0.webView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    view = null;
                }
                view.removeCallbacks(this.this$0.focusPageTask);
                View view2 = this.this$0.webView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    view2 = null;
                }
                view2.postDelayed(this.this$0.focusPageTask, delayRef.element);
                return;
            case 2:
                Bitmap bitmap = (Bitmap) this.$j;
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG quality 82. Base64 flag 2 is NO_WRAP, which keeps the output free of
                    // line breaks inside the single-quoted JS string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 82, byteArrayOutputStream);
                    this.this$0.runWebScript("window.onShot&&onShot('" + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2) + "')");
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 3:
                ((WebBridge) this.$j).tvPanel(false);
                this.this$0.setFullscreen(false);
                this.this$0.setDimmed(true);
                return;
            default:
                ExoPlayer player = (ExoPlayer) this.$j;
                // The web session is stopped only while recovering is set and player.i() is true.
                // Otherwise nothing happens.
                if (this.this$0.recovering && player.isPlaying()) {
                    this.this$0.stopRecovery(true);
                    return;
                }
                return;
        }
    }

    public ActivityTask(Object obj, MainActivity mainActivity, int i) {
        this.$r8$classId = i;
        this.$j = obj;
        this.this$0 = mainActivity;
    }
}
