package app.tv.ui;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import com.milavan.tv.MainActivity;

/** Screenshot callback: a good copy is encoded and sent to the page (ActivityTask 2) off the UI thread. */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public final MainActivity activity;

    public PixelCopyListener(Bitmap bitmap, MainActivity activity) {
        this.bitmap = bitmap;
        this.activity = activity;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        if (result == PixelCopy.SUCCESS) {
            new Thread(new ActivityTask(activity, bitmap, 2)).start();
        }
    }
}
