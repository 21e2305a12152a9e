package app.tv.ui;

import com.milavan.tv.MainActivity;

import g0.e0_2;
import app.model.q7;

/**
 * Mode 0 sets the volume of player, and mode 1 uses the value as playback speed. Other modes set
 * the volume of mediaPlayer.
 */
public final class VolumeSetter implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final float volume;

    public VolumeSetter(MainActivity mainActivity, float volume, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.volume = volume;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                float volume = this.volume;
                try {
                    e0_2 player = mainActivity.player;
                    if (player != null) {
                        player.Y(q7.b(volume, 1.0f));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                // Changes the playback speed and keeps the current pitch.
                e0_2 player2 = this.activity.player;
                if (player2 != null) {
                    player2.f0();
                    z.e0_2 current = player2.h0.o;
                    Object defaults = z.e0_2.d;
                    float pitch = current.b;
                    player2.U(new z.e0_2(this.volume, pitch));
                    return;
                }
                return;
            default:
                // This mode targets mediaPlayer, not player; nothing happens when it is null.
                e0_2 player3 = this.activity.mediaPlayer;
                if (player3 != null) {
                    player3.Y(q7.b(this.volume, 1.0f));
                    return;
                }
                return;
        }
    }
}
