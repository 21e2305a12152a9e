package app.tv.ui;

import android.media.MediaFormat;

import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import com.milavan.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Format;

public final class FrameCounterListener implements VideoFrameMetadataListener {

    public final MainActivity this$0;

    public FrameCounterListener(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    /**
     * Adds one to renderedFrames for every frame about to render. The field therefore counts
     * frames, not milliseconds.
     */
    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format fields, MediaFormat mediaFormat) {
        Intrinsics.checkNotNullParameter(fields, "<unused var>");
        MainActivity mainActivity = this.this$0;
        mainActivity.renderedFrames = mainActivity.renderedFrames + 1;
    }
}
