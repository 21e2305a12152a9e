/*
 * Draws a bitmap scaled to cover its bounds over a solid backdrop, then lays a tinted scrim across
 * the whole area, with image opacity and scrim strength set by percentages fixed at construction.
 */
package app.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ScrimBitmapDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Bitmap image;
    public final int alphaPercent;
    public final int tintPercent;

    public ScrimBitmapDrawable(Bitmap image, int alphaPercent, int tintPercent) {
        this.image = image;
        this.alphaPercent = alphaPercent;
        this.tintPercent = tintPercent;
    }

    @Override
    public void draw(Canvas c) {
        Intrinsics.checkNotNullParameter(c, "c");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Empty bounds draw nothing.
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        c.drawColor(-16052454);
        // Cover scaling: for 1920x1080 bounds and a 1000x1000 image, the scale is max(1.92, 1.08)
        // = 1.92, giving a 1920x1920 image.
        float scale = Math.max((float) bounds.width() / image.getWidth(), (float) bounds.height() / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float dx = bounds.left + (bounds.width() - w) / 2f;
        // The image is centred horizontally, and vertically 38% of the overflow sits above, so in
        // that example dy = (1080 − 1920) × 0.38 = −319.2 and more is cropped from the bottom.
        float dy = bounds.top + (bounds.height() - h) * 0.38f;
        // Integer math truncates, so 50 percent gives an alpha of 127.
        paint.setAlpha((alphaPercent * 255) / 100);
        c.drawBitmap(image, null, new RectF(dx, dy, dx + w, dy + h), paint);
        // The scrim's alpha byte is tintPercent scaled to 0..255 the same way and shifted above a
        // fixed RGB value.
        c.drawColor(((tintPercent * 255) / 100 << 24) | 0xb0f1a);
    }

    /**
     * Alpha and colour filters set by callers are ignored.
     */
    @Override
    public void setAlpha(int i) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // Reported as opaque whatever alphaPercent is.
        return PixelFormat.OPAQUE;
    }
}
