// Stand-in for ML Kit's shaded firebase-encoders Protobuf annotation value (not served here), as ThrowingHandler1-6 build it.
package app.model;

public class FieldTagImpl {
    public FieldTagImpl(int tag) {}
}
