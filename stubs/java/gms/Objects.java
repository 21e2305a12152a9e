// Stand-in for play-services-basement's Objects.equal (not served here), as DefaultOptions calls it.
package gms;

public class Objects {
    public static boolean equal(Object a, Object b) { return java.util.Objects.equals(a, b); }
}
