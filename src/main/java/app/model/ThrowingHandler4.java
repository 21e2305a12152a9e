package app.model;

import androidx.lifecycle.k_2;
import app.handler.Handler;

public final class ThrowingHandler4 implements Handler {

    public static final ThrowingHandler4 INSTANCE;

    @Override
    public final void invoke(final Object object, final Object ignored) {
        // Never returns normally: every call throws the value from k_2.c, and the second argument
        // is ignored.
        throw k_2.c(object);
    }

    static {
        INSTANCE = new ThrowingHandler4();
        k_2.r(k_2.j(FieldTag.class,
                k_2.l(k_2.j(FieldTag.class,
                k_2.l(k_2.j(FieldTag.class, new FieldTagImpl(1)), 2)), 3)));
    }
}
