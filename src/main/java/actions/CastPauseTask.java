package actions;

import app.tv.ui.Player;

/** Pauses or resumes the active Cast/DLNA session; runs on the Cast executor. */
public final class CastPauseTask implements Runnable {
    public final Player session;
    public final boolean paused;

    // The last argument is the tag of the merged lambda; this class has one job.
    public CastPauseTask(Player session, boolean paused, int tag) {
        this.session = session;
        this.paused = paused;
    }

    @Override
    public final void run() {
        session.setPaused(paused);
    }
}
