/*
 * Counts rendered video frames: ExoPlayer calls this listener once per frame about to be shown,
 * and each call adds one to MainActivity.renderedFrames. The activity owns the counter, and
 * nothing here resets it.
 */
package app.tv.ui;

import android.media.MediaFormat;

import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Format;

public final class FrameCounterListener implements VideoFrameMetadataListener {

    public final MainActivity activity;

    public FrameCounterListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds one to renderedFrames for every frame about to render. The field therefore counts
     * frames, not milliseconds.
     */
    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        // Kotlin's null check throws if format is null, even though the value is never read.
        Intrinsics.checkNotNullParameter(format, "<unused var>");
        MainActivity mainActivity = this.activity;
        mainActivity.renderedFrames = mainActivity.renderedFrames + 1;
    }
}
