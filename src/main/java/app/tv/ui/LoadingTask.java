package app.tv.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadingTask implements Function0 {

    public final int $r8$classId;
    public final Object $request;
    public final int $tokenAtSubmit;
    public final Object $requestUrl;

    public LoadingTask(ProgressBar progressBar, int i, TextView textView) {
        this.$r8$classId = 0;
        this.$request = progressBar;
        this.$tokenAtSubmit = i;
        this.$requestUrl = textView;
    }

    @Override
    public final Object invoke() {
        // Mode 0 updates a progress bar and its "Loading… N%" label. Mode 1 closes the dialog and
        // applies new track-selection parameters.
        switch (this.$r8$classId) {
            case 0:
                ((ProgressBar) this.$request).setProgress(this.$tokenAtSubmit);
                ((TextView) this.$requestUrl).setText("Загрузка… " + this.$tokenAtSubmit + '%');
                return Unit.INSTANCE;
            default:
                ((EmojiDialog) this.$request).dismissDialog();
                ExoPlayer player = (ExoPlayer) this.$requestUrl;
                // New parameters are built from the current ones with only the given index
                // changed, then applied to the player.
                TrackSelectionParameters params = player.getTrackSelectionParameters();
                TrackSelectionParameters.Builder builder = params.buildUpon();
                builder.setTrackTypeDisabled(this.$tokenAtSubmit, true);
                player.setTrackSelectionParameters(builder.build());
                return Unit.INSTANCE;
        }
    }

    public LoadingTask(EmojiDialog dialog, ExoPlayer player, int i) {
        this.$r8$classId = 1;
        this.$request = dialog;
        this.$requestUrl = player;
        this.$tokenAtSubmit = i;
    }
}
