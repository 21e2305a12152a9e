package app.tv.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

/**
 * Applies one progress update: it stores the values on the activity, then updates the bar and the
 * text.
 */
public final class PlaybackProgressTask implements java.lang.Runnable {
    public final com.milavan.tv.MainActivity $now;
    public final String $time;
    public final String $view;
    public final int $retries;
    public final int $channel;

    /**
     * The argument order differs from the field order: $progress goes to $retries and $url goes to
     * $view.
     */
    public PlaybackProgressTask(com.milavan.tv.MainActivity $receiver, int $progress, int $channel, String $time, String $url) {
        this.$now = $receiver;
        this.$retries = $progress;
        this.$channel = $channel;
        this.$time = $time;
        this.$view = $url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Sets archiveProgress, which MainTask id 20 later clears.
        this.$now.archiveProgress = true;
        int progress = this.$now.progressPosition = this.$retries;
        int channel = this.$channel;
        // Channel numbers below 1 are stored as 1.
        this.$now.progressDuration = channel >= 1 ? channel : 1;
        String time = this.$now.progressClock = this.$time;
        String url = this.$now.progressTitle = this.$view;
        // The bar is left unchanged during autoplay or while controls fade; the text is left
        // unchanged only while they fade.
        if (!this.$now.seeking && !this.$now.seekPreview) {
            android.widget.ProgressBar progressBar5 = this.$now.seekBar;
            if (progressBar5 != null) {
                progressBar5.setMax(channel);
            }
            android.widget.ProgressBar progressBar = this.$now.seekBar;
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
        if (!this.$now.seekPreview) {
            android.widget.TextView textView = this.$now.clockView;
            if (textView != null) {
                textView.setText(time + "  " + url);
            }
        }
        this.$now.updateControlsVisibility();
    }
}
