// Stand-in for ML Kit's shaded firebase-encoders ObjectEncoder (not served here), as ThrowingHandler1-6 implement it.
package app.handler;

public interface ObjectEncoder {
    void encode(Object value, Object context);
}
