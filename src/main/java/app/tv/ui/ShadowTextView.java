/*
 * An ImageView that shows text by drawing it, with a shadow, into a bitmap sized to the text. Each
 * setter stores its value and calls renderText, which lays out the text twice. The first pass
 * finds the widest line, and the second pass draws at that width onto a bitmap with fixed margins.
 */
package app.tv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

/** Renders its text with a drop shadow into a bitmap shown by the image view. */
public final class ShadowTextView extends ImageView {
    public CharSequence text = "";
    public float textSize;
    public Typeface typeface;
    public int maxLines;
    public int limitWidth;
    public int gravity;
    public int textColor;

    /**
     * Wraps at width, adds no extra font padding, stops at the view's maxLines and ends a cut-off
     * last line with an ellipsis.
     */
    public static final StaticLayout buildLayout(String content, TextPaint textPaint, Layout.Alignment alignment, ShadowTextView view, int width) {
        return StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, width).setAlignment(alignment).setIncludePad(false).setMaxLines(view.maxLines).setEllipsize(TextUtils.TruncateAt.END).build();
    }

    public final void renderText() {
        Layout.Alignment alignment;
        String content = this.text.toString();
        // Empty text clears the image instead of building a zero-width bitmap.
        if (content.length() == 0) {
            setImageBitmap(null);
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.textColor);
        // textSize is in sp, and multiplying by scaledDensity converts it to pixels. For example,
        // 20 at a scaledDensity of 2.0 gives 40 px.
        textPaint.setTextSize(this.textSize * displayMetrics.scaledDensity);
        textPaint.setTypeface(this.typeface);
        // Shadow with an 8 px blur radius, offset 2 px down. The 14 px margins below leave room
        // for it.
        textPaint.setShadowLayer(8.0f, 0.0f, 2.0f, -872415232);
        int width = this.limitWidth;
        // Without a positive limit, wrapping falls back to 90% of the screen width, for example
        // 1728 px on a 1920 px screen.
        if (width <= 0) {
            width = (int) (displayMetrics.widthPixels * 0.9f);
        }
        int gravityBits = this.gravity;
        if ((gravityBits & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else {
            // Only gravity containing every bit of Gravity.END maps to ALIGN_OPPOSITE.
            // Gravity.RIGHT alone lacks the relative flag and gets ALIGN_NORMAL.
            alignment = (gravityBits & Gravity.END) == Gravity.END ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        }
        // This first pass is used only to measure the widest wrapped line.
        StaticLayout measureLayout = buildLayout(content, textPaint, alignment, this, width);
        int lineCount = measureLayout.getLineCount();
        float widest = 0.0f;
        for (int line = 0; line < lineCount; line++) {
            widest = Math.max(widest, measureLayout.getLineWidth(line));
        }
        int textWidth = (int) Math.ceil(widest);
        // Lay out again at the widest line so the bitmap fits the text plus room for the shadow.
        StaticLayout layout = buildLayout(content, textPaint, alignment, this, textWidth + 2);
        // The bitmap adds a 14 px margin on each side of the layout width textWidth + 2, and 14 px
        // above and below the layout height. translate(14, 14) then draws inside those margins.
        // For example, a widest line of 300.4 gives textWidth 301 and a bitmap 331 px wide.
        Bitmap bitmap = Bitmap.createBitmap(textWidth + 30, layout.getHeight() + 28, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(14.0f, 14.0f);
        layout.draw(canvas);
        setImageBitmap(bitmap);
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final int getLimitWidth() {
        return this.limitWidth;
    }

    public final int getMaxLines() {
        return this.maxLines;
    }

    public final CharSequence getText() {
        return this.text;
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final Typeface getTypeface() {
        return this.typeface;
    }

    /**
     * Every setter redraws at once, so changing several properties renders once per call.
     */
    public final void setGravity(int gravity) {
        this.gravity = gravity;
        renderText();
    }

    public final void setLimitWidth(int limitWidth) {
        this.limitWidth = limitWidth;
        renderText();
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        renderText();
    }

    public final void setText(CharSequence charSequence) {
        // Compares string contents, so passing equal text as a different CharSequence does not
        // redraw.
        if (!Intrinsics.areEqual(this.text.toString(), charSequence.toString())) {
            this.text = charSequence;
            renderText();
        }
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        renderText();
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
        renderText();
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        renderText();
    }

    /**
     * Only the Context constructor exists, and the fields start at their defaults until the
     * setters fill them in.
     */
    public ShadowTextView(Context context) {
        super(context);
    }
}
