package app.tv.ui;

public final class PlayerActionTask implements Runnable {
    public final int action;
    public final Player player;
    public final double value;

    public PlayerActionTask(Player player, double value, int action) {
        this.action = action;
        this.player = player;
        this.value = value;
    }

    @Override
    public final void run() {
        // Action 0 seeks to value. Any other action sets the playback volume to value.
        switch (action) {
            case 0:
                player.seekTo(value);
                return;
            default:
                player.setVolume(value);
                return;
        }
    }
}
