package app.tv.ui;

import android.widget.Toast;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.milavan.tv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TrackSelector implements Function0 {
    public final EmojiDialog row;
    public final boolean audio;
    public final ExoPlayer player;
    public final int trackIndex;
    public final Tracks.Group format;
    public final int rate;
    public final MainActivity activity;

    /**
     * audio is used as the "supported" flag, and rate as the track's position within its group.
     */
    public TrackSelector(EmojiDialog emojiDialog, boolean audio, ExoPlayer player, int trackIndex, Tracks.Group format, int rate, MainActivity mainActivity) {
        this.row = emojiDialog;
        this.audio = audio;
        this.player = player;
        this.trackIndex = trackIndex;
        this.format = format;
        this.rate = rate;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        EmojiDialog emojiDialog = this.row;
        boolean supported = this.audio;
        ExoPlayer exoPlayer = this.player;
        int index = this.trackIndex;
        Tracks.Group group = this.format;
        int trackInGroup = this.rate;
        MainActivity mainActivity = this.activity;
        int i = MainActivity.defaultIndex;
        // The dialog closes in both outcomes, so an unsupported choice still dismisses it.
        emojiDialog.dismissDialog();
        if (supported) {
            // Replaces the selection for this track type with an override on the chosen track.
            TrackSelectionParameters parameters = exoPlayer.getTrackSelectionParameters();
            TrackSelectionParameters.Builder builder = parameters.buildUpon();
            builder.setTrackTypeDisabled(index, false);
            builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), trackInGroup));
            exoPlayer.setTrackSelectionParameters(builder.build());
        } else {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(mainActivity, "Эту дорожку приставка не умеет воспроизводить", 1).show();
        }
        return Unit.INSTANCE;
    }
}
