// Stand-in for work-runtime's TimeLimiter (its private launcher), as PairDispatchTask (tag 7) uses it.
package auth;

import app.dispatch.Token;

public class TokenHandler {
    public Launcher launcher;

    // Stand-in for work-runtime's WorkLauncher, as PairDispatchTask (tag 7) calls it.
    public interface Launcher {
        void stopWork(Token token, int reason);
    }
}
