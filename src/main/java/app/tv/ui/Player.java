package app.tv.ui;

/**
 * Positions, duration and speed are doubles. PlayerActionTask passes its value straight to seekTo
 * or setSpeed.
 */
public interface Player {
    String getDeviceId();

    String getState();

    void seekTo(double position);

    void close();

    double getVolume();

    void setPlaying(boolean playing);

    void stop();

    void setSpeed(double speed);

    double getDuration();

    String getTitle();

    String getDeviceName();

    void load(String first, String second, String third, boolean flag);

    double position();
}
