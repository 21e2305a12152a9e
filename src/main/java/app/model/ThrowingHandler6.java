package app.model;

import app.encoders.EncoderOutlines;
import app.handler.ObjectEncoder;

public final class ThrowingHandler6 implements ObjectEncoder {

    public static final ThrowingHandler6 INSTANCE;

    @Override
    public final void encode(final Object object, final Object ignored) {
        // Never returns normally: every call throws the value from EncoderOutlines.failure; the second argument is
        // unused.
        throw EncoderOutlines.failure(object);
    }

    static {
        INSTANCE = new ThrowingHandler6();
        EncoderOutlines.build(EncoderOutlines.withProperty(FieldTag.class, new FieldTagImpl(1)));
    }
}
