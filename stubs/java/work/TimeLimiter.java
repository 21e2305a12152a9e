// Stand-in for work-runtime's TimeLimiter (its private launcher), as PairDispatchTask (tag 7) uses it.
package work;

import androidx.work.impl.StartStopToken;

public class TimeLimiter {
    public Launcher launcher;

    // Stand-in for work-runtime's WorkLauncher, as PairDispatchTask (tag 7) calls it.
    public interface Launcher {
        void stopWork(StartStopToken token, int reason);
    }
}
