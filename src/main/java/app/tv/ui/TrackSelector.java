package app.tv.ui;

import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.milavan.tv.MainActivity;

public final class TrackSelector implements l6.a_2 {
    public final EmojiDialog row;
    public final boolean audio;
    public final ExoPlayer player;
    public final int trackIndex;
    public final z.u0_2 format;
    public final int rate;
    public final MainActivity activity;

    /**
     * audio is used as the "supported" flag, and rate as the track's position within its group.
     */
    public TrackSelector(EmojiDialog emojiDialog, boolean audio, g0.e0_2 player, int trackIndex, z.u0_2 format, int rate, MainActivity mainActivity) {
        this.row = emojiDialog;
        this.audio = audio;
        this.player = player;
        this.trackIndex = trackIndex;
        this.format = format;
        this.rate = rate;
        this.activity = mainActivity;
    }

    @Override // l6.a_2
    public final Object c() {
        EmojiDialog emojiDialog = this.row;
        boolean supported = this.audio;
        ExoPlayer exoPlayer = this.player;
        int index = this.trackIndex;
        z.u0_2 group = this.format;
        int trackInGroup = this.rate;
        MainActivity mainActivity = this.activity;
        int i = MainActivity.defaultIndex;
        // The dialog closes in both outcomes, so an unsupported choice still dismisses it.
        emojiDialog.dismissDialog();
        if (supported) {
            // Replaces the selection for this track type with an override on the chosen track.
            z0.j_2 parameters = ((g0.e0_2) exoPlayer).G();
            z0.i_2 builder = new z0.i_2(parameters);
            builder.g(index, false);
            builder.f(new z.q0_2(group.b, a5.i0_2.n(trackInGroup)));
            ((g0.e0_2) exoPlayer).W(new z0.j_2(builder));
        } else {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(mainActivity, "Эту дорожку приставка не умеет воспроизводить", 1).show();
        }
        return y5.h_2.a;
    }
}
