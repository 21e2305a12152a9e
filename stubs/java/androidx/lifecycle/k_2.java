// Stand-in for the R8 outline class k_2 (not androidx code; it outlines ML Kit's shaded firebase-encoders code), with
// only the helpers ThrowingHandler1-6 call: their static setup (j, l, r) and the exception they throw (c).
package androidx.lifecycle;

public class k_2 {
    public static RuntimeException c(Object value) { return new RuntimeException(String.valueOf(value)); }

    public static Object j(Class<?> annotationType, Object annotation) { return annotation; }

    public static Object l(Object builder, int tag) { return builder; }

    public static void r(Object descriptor) {}
}
