// Stand-in for the R8 outline class k_2 (not androidx code) as ThrowingHandler1-6 call it: ML Kit's shaded
// firebase-encoders FieldDescriptor building (j, l, r) and its encoding failure (c).
package androidx.lifecycle;

public class k_2 {
    public static RuntimeException c(Object value) { return new RuntimeException(String.valueOf(value)); }

    public static Object j(Class<?> annotationType, Object annotation) { return annotation; }

    public static Object l(Object builder, int tag) { return builder; }

    public static void r(Object descriptor) {}
}
