package app.tv.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import g0.ExoPlayerImpl;
import l6.Function0;
import y5.Unit;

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
                ((EmojiDialog) this.$request).dismiss();
                ExoPlayerImpl player = (ExoPlayerImpl) this.$requestUrl;
                // New parameters are built from the current ones with only the given index
                // changed, then applied to the player.
                z0.j_2 params = player.G();
                z0.i_2 builder = new z0.i_2(params);
                builder.g(this.$tokenAtSubmit, true);
                player.W(new z0.j_2(builder));
                return Unit.INSTANCE;
        }
    }

    public LoadingTask(EmojiDialog dialog, ExoPlayerImpl player, int i) {
        this.$r8$classId = 1;
        this.$request = dialog;
        this.$requestUrl = player;
        this.$tokenAtSubmit = i;
    }
}
