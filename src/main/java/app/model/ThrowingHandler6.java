package app.model;

import androidx.lifecycle.k_2;
import app.handler.Handler;

public final class ThrowingHandler6 implements Handler {

    public static final ThrowingHandler6 INSTANCE;

    @Override
    public final void invoke(final Object object, final Object ignored) {
        // Never returns normally: every call throws the value from k_2.c; the second argument is
        // unused.
        throw k_2.c(object);
    }

    static {
        INSTANCE = new ThrowingHandler6();
        k_2.r(k_2.j(FieldTag.class, new FieldTagImpl(1)));
    }
}
