package app.tv.ui;

/**
 * Positions, duration and volume are doubles. PlayerActionTask passes its value straight to seekTo
 * or setVolume.
 */
public interface Player {
    String getDeviceId();

    String getState();

    void seekTo(double position);

    void close();

    double getVolume();

    void setPaused(boolean paused);

    void stop();

    void setVolume(double volume);

    double getDuration();

    String getTitle();

    String getDeviceName();

    void load(String url, String title, String poster, boolean live);

    double position();
}
