/*
 * Runs when a track is picked in a dialog. It closes the dialog, then either forces the player
 * onto the chosen track or shows a long toast saying the device cannot play it.
 */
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
    public final EmojiDialog dialog;
    public final boolean supported;
    public final ExoPlayer player;
    public final int trackType;
    public final Tracks.Group group;
    public final int trackInGroup;
    public final MainActivity activity;

    /**
     * supported says whether the device can play the track, and trackInGroup is the track's position within its group.
     */
    public TrackSelector(EmojiDialog dialog, boolean supported, ExoPlayer player, int trackType, Tracks.Group group, int trackInGroup, MainActivity activity) {
        this.dialog = dialog;
        this.supported = supported;
        this.player = player;
        this.trackType = trackType;
        this.group = group;
        this.trackInGroup = trackInGroup;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The dialog is closed in both branches, before the player is touched.
        dialog.dismissDialog();
        if (supported) {
            // Replaces the selection for this track type with an override on the chosen track.
            TrackSelectionParameters parameters = player.getTrackSelectionParameters();
            TrackSelectionParameters.Builder builder = parameters.buildUpon();
            // Re-enables the track type in case an earlier choice disabled it, since a disabled
            // type would not select the overridden track.
            builder.setTrackTypeDisabled(trackType, false);
            // setOverrideForType replaces any existing override of the same track type, so only
            // this group and track index stay forced.
            builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), trackInGroup));
            player.setTrackSelectionParameters(builder.build());
        } else {
            // For an unsupported track, the player's selection parameters are left unchanged.
            Toast.makeText(activity, "Эту дорожку приставка не умеет воспроизводить", Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }
}
