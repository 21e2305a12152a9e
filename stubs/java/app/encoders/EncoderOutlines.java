// Stand-in for an R8 outline class (not androidx code; it outlines ML Kit's shaded firebase-encoders code), with
// only the helpers ThrowingHandler1-6 call: their static setup (withProperty, withTag, build) and the exception they throw (failure).
package app.encoders;

public class EncoderOutlines {
    public static RuntimeException failure(Object value) { return new RuntimeException(String.valueOf(value)); }

    public static Object withProperty(Class<?> annotationType, Object annotation) { return annotation; }

    public static Object withTag(Object builder, int tag) { return builder; }

    public static void build(Object descriptor) {}
}
