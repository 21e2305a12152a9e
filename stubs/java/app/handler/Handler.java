// Stand-in for ML Kit's shaded firebase-encoders ObjectEncoder (not served here), as ThrowingHandler1-6 implement it.
package app.handler;

public interface Handler {
    void invoke(Object value, Object context);
}
