package app.model;

import app.encoders.EncoderOutlines;
import app.handler.ObjectEncoder;

public final class ThrowingHandler3 implements ObjectEncoder {

    public static final ThrowingHandler3 INSTANCE;

    @Override
    public final void encode(final Object object, final Object ignored) {
        // Never returns normally: every call throws the value from EncoderOutlines.failure; the second argument is
        // unused.
        throw EncoderOutlines.failure(object);
    }

    static {
        INSTANCE = new ThrowingHandler3();
        EncoderOutlines.build(EncoderOutlines.withProperty(FieldTag.class,
                EncoderOutlines.withTag(EncoderOutlines.withProperty(FieldTag.class, new FieldTagImpl(1)), 2)));
    }
}
