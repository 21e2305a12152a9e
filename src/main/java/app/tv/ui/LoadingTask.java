/*
 * Performs one of two UI updates, chosen by the constructor used. Kind 0 shows a loading
 * percentage on a ProgressBar and its label. Kind 1 dismisses a dialog and then turns off one
 * track type on an ExoPlayer. The first, value and second fields hold different types for each
 * kind, and invoke casts them to match.
 */
package app.tv.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadingTask implements Function0 {

    public final int kind;
    public final Object first;
    public final int value;
    public final Object second;

    public LoadingTask(ProgressBar progressBar, int percent, TextView label) {
        this.kind = 0;
        this.first = progressBar;
        this.value = percent;
        this.second = label;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((ProgressBar) this.first).setProgress(this.value);
                ((TextView) this.second).setText("Загрузка… " + this.value + '%');
                return Unit.INSTANCE;
            default:
                ((EmojiDialog) this.first).dismissDialog();
                ExoPlayer player = (ExoPlayer) this.second;
                TrackSelectionParameters params = player.getTrackSelectionParameters();
                // The current parameters are copied with buildUpon, one track type is disabled,
                // and the result is set back. All other selection settings stay as they were.
                TrackSelectionParameters.Builder builder = params.buildUpon();
                builder.setTrackTypeDisabled(this.value, true);
                player.setTrackSelectionParameters(builder.build());
                return Unit.INSTANCE;
        }
    }

    public LoadingTask(EmojiDialog dialog, ExoPlayer player, int trackType) {
        this.kind = 1;
        this.first = dialog;
        this.second = player;
        this.value = trackType;
    }
}
