// Stand-in for kotlin-stdlib's Intrinsics (kotlin.jvm.internal), under the name PairDispatchTask (tag 12) calls.
package internal;

public class Intrinsics {
    public static void checkNotNullParameter(Object value, String paramName) {}
}
