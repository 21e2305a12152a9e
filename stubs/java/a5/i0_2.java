// Stand-in for the Guava ImmutableList.copyOf that DispatchTask.kt (kind 1) calls.
package a5;

public class i0_2 {
    public static Object j(Object elements) { return elements; }
}
