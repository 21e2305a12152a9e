// Stand-in for ML Kit's shaded firebase-encoders Protobuf annotation (not served here); ThrowingHandler1-6 use only FieldTag.class.
package app.model;

public @interface FieldTag {}
