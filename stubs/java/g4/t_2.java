// Stand-in for play-services-basement's Objects.equal (not served here), as DefaultOptions calls it.
package g4;

public class t_2 {
    public static boolean g(Object a, Object b) { return java.util.Objects.equals(a, b); }
}
