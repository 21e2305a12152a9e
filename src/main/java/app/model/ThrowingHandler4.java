package app.model;

import app.encoders.EncoderOutlines;
import app.handler.ObjectEncoder;

public final class ThrowingHandler4 implements ObjectEncoder {

    public static final ThrowingHandler4 INSTANCE;

    @Override
    public final void encode(final Object object, final Object ignored) {
        // Never returns normally: every call throws the value from EncoderOutlines.failure, and the second argument
        // is ignored.
        throw EncoderOutlines.failure(object);
    }

    static {
        INSTANCE = new ThrowingHandler4();
        EncoderOutlines.build(EncoderOutlines.withProperty(FieldTag.class,
                EncoderOutlines.withTag(EncoderOutlines.withProperty(FieldTag.class,
                EncoderOutlines.withTag(EncoderOutlines.withProperty(FieldTag.class, new FieldTagImpl(1)), 2)), 3)));
    }
}
