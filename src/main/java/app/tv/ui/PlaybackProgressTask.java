/*
 * Copies one progress snapshot of position, duration, clock text and title into MainActivity
 * fields, shows it on the seek bar and clock view, and then refreshes the controls. Both views are
 * optional, and a null view is skipped.
 */
package app.tv.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavan.tv.MainActivity;

public final class PlaybackProgressTask implements java.lang.Runnable {
    public final com.milavan.tv.MainActivity activity;
    public final String clock;
    public final String title;
    public final int position;
    public final int duration;

    /**
     * The argument order differs from the field order: position and duration come before clock
     * and title.
     */
    public PlaybackProgressTask(com.milavan.tv.MainActivity activity, int position, int duration, String clock, String title) {
        this.activity = activity;
        this.position = position;
        this.duration = duration;
        this.clock = clock;
        this.title = title;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Sets archiveProgress, which MainTask id 20 later clears.
        this.activity.archiveProgress = true;
        // The local position and clock come from the stored values, which equal the constructor
        // arguments.
        int position = this.activity.progressPosition = this.position;
        int duration = this.duration;
        // Durations below 1 are stored as 1.
        this.activity.progressDuration = duration >= 1 ? duration : 1;
        String clock = this.activity.progressClock = this.clock;
        String title = this.activity.progressTitle = this.title;
        // The bar is left untouched while seeking or while a seek preview shows, so incoming
        // updates do not move it during a seek.
        if (!this.activity.seeking && !this.activity.seekPreview) {
            android.widget.ProgressBar maxBar = this.activity.seekBar;
            if (maxBar != null) {
                // setMax gets the raw duration, not the clamped value: a duration of 0 stores 1
                // but sets the maximum to 0.
                maxBar.setMax(duration);
            }
            android.widget.ProgressBar progressBar = this.activity.seekBar;
            if (progressBar != null) {
                progressBar.setProgress(position);
            }
        }
        // Only a seek preview stops the text update; during a plain seek the clock line keeps
        // changing. The clock and title are joined by two spaces.
        if (!this.activity.seekPreview) {
            android.widget.TextView textView = this.activity.clockView;
            if (textView != null) {
                textView.setText(clock + "  " + title);
            }
        }
        this.activity.updateControlsVisibility();
    }
}
